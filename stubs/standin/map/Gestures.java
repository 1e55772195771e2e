// Stand-in base of the three map SDKs' UiSettings classes (AMap, Baidu, Google maps): the scroll
// gesture switch that the map view obeys.
package standin.map;

public abstract class Gestures {
    private boolean scrollGesturesEnabled = true;

    public boolean isScrollGesturesEnabled() {
        return scrollGesturesEnabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }
}
