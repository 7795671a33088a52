package cmcc.indoormap.view;

/**
 * 地图显示状态: 当前楼层, 缩放倍数, 旋转角度.
 */
public class MapState {
	public int floorIndex = 0;
	public float zoom = 1f;
	public float rotation = 0f;
}
