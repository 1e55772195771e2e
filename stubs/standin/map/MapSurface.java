// Stand-in base of the three map SDKs' MapView classes (AMap, Baidu, Google maps): a plain view
// that its map draws on. A tap clicks the marker under it or the map; a drag moves the camera.
package standin.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public abstract class MapSurface extends FrameLayout {
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    protected MapSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /** Keeps the info window above its place. */
    protected abstract void placeInfoWindow();

    protected abstract void drawMap(Canvas canvas);

    /** A tap at a point of the view. */
    protected abstract void tap(float x, float y);

    /** Whether the scroll gestures are on. */
    protected abstract boolean scrollable();

    /** Moves the camera so that this point of the view comes to its centre. */
    protected abstract void centreOn(Point point);

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        placeInfoWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawMap(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        // Only a tap and a one-finger drag act here; the SDKs' map views also zoom by pinch and
        // double tap.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                dragging |= Math.hypot(x - downX, y - downY) > 16;
                if (dragging && scrollable()) centreOn(new Point(Math.round(getWidth() / 2f + lastX - x), Math.round(getHeight() / 2f + lastY - y)));
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) tap(x, y);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
