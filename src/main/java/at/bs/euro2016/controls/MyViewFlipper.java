/*
 * A ViewFlipper subclass that only passes construction from layout XML on to the framework class.
 */
package at.bs.euro2016.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

public class MyViewFlipper extends ViewFlipper {

    public MyViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
