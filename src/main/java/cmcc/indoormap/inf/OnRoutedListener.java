/*
 * Callback that delivers a route result as a path string and an orientation value.
 */
package cmcc.indoormap.inf;

public interface OnRoutedListener {
    public void onRouteBack(String path, float orientation);
}
