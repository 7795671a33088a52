package cmcc.indoormap.util;

import android.content.Context;

/**
 * 地图数据所在路径 (assets 中的 indoormap 目录).
 */
public class DataPathResolver {
	public DataPathResolver(Context context) {
	}

	public String getDataPath() {
		return "indoormap";
	}
}
