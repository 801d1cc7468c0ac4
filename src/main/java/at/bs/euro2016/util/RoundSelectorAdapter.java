/*
 * Array adapter for round items in a spinner. The closed spinner shows ArrayAdapter's default
 * view, while each dropdown row is inflated from round_spinner_dropdown_item and labeled with the
 * item's toString.
 */
package at.bs.euro2016.util;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import at.bs.euro2016.R;

public class RoundSelectorAdapter extends ArrayAdapter {

    protected final String TAG = "RoundSelectorAdapter";
    private RoundSpinnerItem[] mItems;

    public RoundSelectorAdapter(Context context, int textViewResourceId, RoundSpinnerItem[] objects) {
        super(context, textViewResourceId, objects);

        mItems = objects;
    }

    /**
     * Inflates a new row on each call without using convertView; parent is passed only for layout
     * parameters. mItems is the array given to the superclass, so a position indexes both the same
     * way.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {

        // Inflating the layout for the custom Spinner
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.round_spinner_dropdown_item, parent, false);

        TextView tvRoundNumber = (TextView) layout.findViewById(R.id.tvRoundNumber);
        tvRoundNumber.setText(mItems[position].toString());

        return layout;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        Log.d(TAG, "getDropDownView called");
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d(TAG, "getView called");
        // The default view puts the item's toString into the textViewResourceId layout, giving the
        // same text as the dropdown row.
        return super.getView(position, convertView, parent);
    }
}
