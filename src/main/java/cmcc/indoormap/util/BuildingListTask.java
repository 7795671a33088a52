/*
 * Fills op.buildings with the buildings of one city from cities.json. It then publishes a non-null
 * op.buildingResult and wakes the waiters in BuildingCallbackThread, all under the op.buildings
 * lock.
 */
package cmcc.indoormap.util;

import org.json.JSONArray;
import org.json.JSONObject;

import cmcc.indoormap.entity.BuildingInfo;

/**
 * 从 {dataPath}/cities.json 读一个城市的建筑列表, 读完后唤醒 BuildingCallbackThread.
 */
public class BuildingListTask implements Runnable {
	private Operation op;
	private String cityCode;

	public BuildingListTask(Operation op, String cityCode) {
		this.op = op;
		this.cityCode = cityCode;
	}

	public void run() {
		int result = IndoorConstants.NO_DATA;
		// The lock is held for the whole read, so a waiter can never see a half-filled list.
		synchronized (op.buildings) {
			op.buildings.clear();
			try {
				JSONArray a = new JSONArray(AssetLoader.getText(op.getContext(), op.dataPath + "/cities.json"));
				for (int i = 0; i < a.length(); i++) {
					JSONObject c = a.getJSONObject(i);
					// When no city code matches, the result is still NORMAL, with an empty list.
					if (!c.getString("code").equals(cityCode))
						continue;
					JSONArray b = c.getJSONArray("buildings");
					for (int j = 0; j < b.length(); j++)
						op.buildings.add(new BuildingInfo(b.getJSONObject(j).getString("bid"), b.getJSONObject(j).getString("name")));
				}
				result = IndoorConstants.NORMAL;
			} catch (Exception e) {
				result = IndoorConstants.ERROR;
			}
			// The result is set on every path, so a waiting BuildingCallbackThread is always
			// released.
			op.buildingResult = result;
			op.buildings.notifyAll();
		}
	}
}
