/*
 * Touch callback that also receives a RoomInfo along with the two coordinate arrays.
 */
package cmcc.indoormap.inf;

import cmcc.indoormap.entity.RoomInfo;

public interface OnTouchPointListener {
    public void touchedPoint(final double[] latlon, final float[] xy, final RoomInfo info);
}
