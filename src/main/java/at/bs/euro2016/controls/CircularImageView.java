/*
 * An image view that draws its picture clipped to a circle centered in the view.
 */
package at.bs.euro2016.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircularImageView extends ImageView {

    /**
     * Reused on every draw so that onDraw allocates no new path, and reset before each use.
     */
    private final Path mClipPath = new Path();

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // cut the picture to the largest circle that fits into the view
        mClipPath.reset();
        // For a 200 by 100 view, the circle's center is (100, 50) and its radius is 50.
        mClipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
    }
}
