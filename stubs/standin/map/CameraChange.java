// Stand-in for what the three map SDKs' camera updates hold (AMap and Google CameraUpdate, Baidu
// MapStatusUpdate): a change of the camera, worked out against the view's size.
package standin.map;

public interface CameraChange<C> {
    C apply(C camera, int width, int height);
}
