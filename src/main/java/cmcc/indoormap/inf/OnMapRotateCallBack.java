package cmcc.indoormap.inf;

public interface OnMapRotateCallBack {
    /**
     * 获取地图的方向
     * @param mapDirection 地图方向，单位°
     */
    public void onMapRotate(float mapDirection);
}
