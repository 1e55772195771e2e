// Stand-in for the Baidu panorama SDK (com.baidu.lbsapi.panoramaview.PanoramaView): the panorama
// renderer is not rebuilt. The view shows the place it was given as text and reports its loading
// to the listener, from the main loop, as the panorama view does (an error where it has no imagery).
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Locale;

public class PanoramaView extends TextView {
    private PanoramaViewListener listener;

    public PanoramaView(Context context) {
        this(context, null);
    }

    public PanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setPanoramaViewListener(PanoramaViewListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the panorama at a point given as longitude, then latitude. The engine's street imagery
     * covers China only: elsewhere it reports an error.
     */
    public void setPanorama(final double longitude, final double latitude) {
        if (listener != null) listener.onLoadPanoramaBegin();
        if (longitude < 72.004 || longitude > 137.8347 || latitude < 0.8293 || latitude > 55.8271) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onLoadPanoramaError("no panorama here");
                }
            });
            return;
        }
        setText(String.format(Locale.US, "%.6f, %.6f", latitude, longitude));
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onLoadPanoramaEnd(String.format(Locale.US, "{\"X\":%.6f,\"Y\":%.6f}", longitude, latitude));
            }
        });
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void destroy() {
        listener = null;
    }
}
