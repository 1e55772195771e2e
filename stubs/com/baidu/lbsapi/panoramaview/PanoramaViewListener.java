// Stand-in for the Baidu panorama SDK (com.baidu.lbsapi.panoramaview.PanoramaViewListener).
package com.baidu.lbsapi.panoramaview;

public interface PanoramaViewListener {
    void onLoadPanoramaBegin();

    void onLoadPanoramaEnd(String json);

    void onLoadPanoramaError(String error);
}
