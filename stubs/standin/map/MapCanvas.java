// Stand-in for the drawing and hit testing the three map SDKs' maps share (AMap, Baidu, Google
// maps): lines and marker images on the map view, the tap on a marker, the info window's place,
// marker images from resources and views, the camera that fits a box.
package standin.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

public final class MapCanvas {
    private MapCanvas() {
    }

    public static void drawLine(Canvas canvas, Paint paint, MercatorProjection<?> projection, List<? extends GeoPoint> points, int color, float width) {
        paint.setColor(color);
        paint.setStrokeWidth(width);
        Point last = null;
        for (GeoPoint latLng : points) {
            Point point = projection.toScreen(latLng);
            if (last != null) canvas.drawLine(last.x, last.y, point.x, point.y, paint);
            last = point;
        }
    }

    /** Draws the image with its anchor at the position, turned clockwise by degrees. */
    public static void drawIcon(Canvas canvas, MercatorProjection<?> projection, GeoPoint position, Bitmap icon, float anchorU, float anchorV, float degrees) {
        Point point = projection.toScreen(position);
        canvas.save();
        canvas.rotate(degrees, point.x, point.y);
        canvas.drawBitmap(icon, point.x - icon.getWidth() * anchorU, point.y - icon.getHeight() * anchorV, null);
        canvas.restore();
    }

    /** Whether x, y falls on the marker's image (40 by 40 pixels without one). */
    public static boolean hit(MercatorProjection<?> projection, GeoPoint position, Bitmap icon, float anchorU, float anchorV, float x, float y) {
        Point point = projection.toScreen(position);
        float w = icon == null ? 40 : icon.getWidth(), h = icon == null ? 40 : icon.getHeight();
        float left = point.x - w * anchorU, top = point.y - h * anchorV;
        return x >= left && x <= left + w && y >= top && y <= top + h;
    }

    /** Puts the window on the map view, taken from any view that held it before. */
    public static void attach(ViewGroup map, View window) {
        if (window.getParent() instanceof ViewGroup) ((ViewGroup) window.getParent()).removeView(window);
        // The window stays a live view on the map here, while Google maps draws an info window
        // once as an image of the view, so its later changes show there only when the window is
        // opened again.
        map.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Puts the marker's window on the map view, a text of its title where the app gives none. */
    public static View open(ViewGroup map, View window, String title) {
        if (window == null) {
            // Only the title shows here, while Google's default info window also shows the
            // marker's snippet.
            window = new TextView(map.getContext());
            ((TextView) window).setText(title);
        }
        attach(map, window);
        return window;
    }

    /** Centres the window above the position, lifted by lift pixels. */
    public static void placeAbove(View window, MercatorProjection<?> projection, GeoPoint position, float lift) {
        Point point = projection.toScreen(position);
        window.setTranslationX(point.x - window.getWidth() / 2f);
        window.setTranslationY(point.y - window.getHeight() - lift);
    }

    /** A marker image from a resource. */
    public static Bitmap decode(Context context, int resourceId) {
        return BitmapFactory.decodeResource(context.getResources(), resourceId);
    }

    /** The view drawn at its measured size. */
    public static Bitmap image(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The camera that centres the box and takes the largest zoom that shows it inside the padding:
     * {latitude, longitude, zoom}, the zoom left at the current one where nothing fits.
     */
    public static double[] fit(GeoPoint southwest, GeoPoint northeast, int width, int height, int padding, float zoom) {
        double west = MercatorProjection.x(southwest.longitude), east = MercatorProjection.x(northeast.longitude);
        double north = MercatorProjection.y(northeast.latitude), south = MercatorProjection.y(southwest.latitude);
        // A map of zero size gives a fit of 0 and keeps the current zoom here, while Google's
        // newLatLngBounds with padding throws when the map has no size yet.
        double fit = Math.min((width - 2.0 * padding) / ((east - west) * 256), (height - 2.0 * padding) / ((south - north) * 256));
        return new double[]{MercatorProjection.latitude((north + south) / 2), (west + east) / 2 * 360 - 180,
                fit > 0 ? (float) (Math.log(fit) / Math.log(2)) : zoom};
    }
}
