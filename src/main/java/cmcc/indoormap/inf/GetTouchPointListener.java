/*
 * Callback that receives a touched point as a double array and a float array.
 */
package cmcc.indoormap.inf;

public interface GetTouchPointListener {
    public void touchedPoint(final double[] latlon, final float[] xy);
}
