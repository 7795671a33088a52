/*
 * Replaces op.cities with the cities listed in cities.json and signals the outcome to
 * OperationHandler on the main thread.
 */
package cmcc.indoormap.util;

import org.json.JSONArray;

import cmcc.indoormap.entity.CityInfo;

/**
 * 从 {dataPath}/cities.json 读城市列表.
 */
public class CityListTask implements Runnable {
	private Operation op;

	public CityListTask(Operation op) {
		this.op = op;
	}

	public void run() {
		try {
			JSONArray a = new JSONArray(AssetLoader.getText(op.getContext(), op.dataPath + "/cities.json"));
			// The list is cleared only after the file parses as an array, so an unreadable file
			// keeps the previous cities.
			op.cities.clear();
			for (int i = 0; i < a.length(); i++)
				op.cities.add(new CityInfo(a.getJSONObject(i).getString("code"), a.getJSONObject(i).getString("name")));
			op.mainHandler.sendEmptyMessage(OperationHandler.CITY_RESULT);
		} catch (Exception e) {
			// The error code itself is sent as the message's what field. OperationHandler passes
			// it on to onFailure.
			op.mainHandler.sendEmptyMessage(IndoorConstants.GET_CITYLIST_ERROR);
		}
	}
}
