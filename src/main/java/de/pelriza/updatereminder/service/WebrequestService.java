/*
 * Fetches a CurrentVersionInfo JSON document asynchronously with Ion and reports the outcome
 * through an optional listener. LoadVersionInfoAsyn sets the Gson date format on the default Ion
 * instance, starts the request and returns at once. The result arrives later in the callback. The
 * callback forwards either the parsed object or the exception to whichever listener is set when
 * the request completes.
 */
package de.pelriza.updatereminder.service;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import de.pelriza.updatereminder.model.CurrentVersionInfo;

public class WebrequestService  {
    private Context mContext;
    private WebrequestFinishedListener mListener;

    public WebrequestService(Context context){
        mContext = context;
    }

    public void setWebrequestFinishedListener(WebrequestFinishedListener listener){
        mListener = listener;
    }

    public void LoadVersionInfoAsyn(String url){
        try {
            // AvailableFrom values must match this pattern, with no time zone and no fractional
            // seconds. Otherwise parsing fails and onError receives the exception.
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                    .create();
            // Replaces the Gson on the shared default Ion instance, so every later request through
            // that instance uses this format as well.
            Ion.getDefault(mContext).configure().setGson(gson);

            Log.i("UpdateReminder","Starting async Webrequest");

            // The timeout is 10 seconds (1000 * 10 ms), and a timeout reaches onError.
            Ion.with(mContext)
                    .load(url)
                    .setTimeout(1000 * 10)
                    .as(new TypeToken<CurrentVersionInfo>() {
                    })
                    .setCallback(new FutureCallback<CurrentVersionInfo>() {
                        @Override
                        public void onCompleted(Exception e, CurrentVersionInfo item) {
                            // Exactly one of onSuccess and onError runs; with no listener set, the
                            // outcome is dropped.
                            if(e == null){
                                if(mListener != null) {
                                    mListener.onSuccess(item);
                                }
                            }
                            else {
                                if(mListener != null) {
                                    mListener.onError(e);
                                }
                            }
                        }
                    });
        }catch (Exception e){
            // Only errors thrown while setting up the request end up here; they are logged and not
            // passed to the listener.
            Log.e("UpdateReminder", e.getMessage());
        }

    }

    public interface WebrequestFinishedListener {
        /**
         * Receives the parsed CurrentVersionInfo, so callers cast result back to that type.
         */
        void onSuccess(Object result);

        void onError(Exception e);
    }
}
