// Stand-in base of the three map SDKs' BitmapDescriptor classes (AMap, Baidu, Google
// maps): a marker image.
package standin.map;

import android.graphics.Bitmap;

public abstract class Icon {
    private final Bitmap bitmap;

    protected Icon(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
