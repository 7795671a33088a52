/*
 * Waits on the op.buildings monitor until BuildingListTask publishes a non-null op.buildingResult.
 * It then copies the list and reports success or failure on the main thread through
 * op.mainHandler.
 */
package cmcc.indoormap.util;

import cmcc.indoormap.entity.BuildingInfo;
import cmcc.indoormap.inf.CmccIndoorCallBack;

import java.util.ArrayList;

/**
 * 等待 BuildingListTask 读完建筑列表, 再在主线程回调页面.
 */
public class BuildingCallbackThread extends Thread {
	private Operation op;
	private CmccIndoorCallBack callBack;

	public BuildingCallbackThread(Operation op, CmccIndoorCallBack callBack) {
		this.op = op;
		this.callBack = callBack;
		// The result is cleared to null as the "not ready" marker. This thread must therefore be
		// created before the task publishes, or the reset would erase the result and run() would
		// wait forever.
		op.buildingResult = null;
	}

	@Override
	public void run() {
		final int result;
		final ArrayList<BuildingInfo> list;
		synchronized (op.buildings) {
			// The loop guards against spurious wakeups. Interruption ends the thread without any
			// callback.
			while (op.buildingResult == null) {
				try {
					op.buildings.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
			result = op.buildingResult;
			// The list is copied under the lock, so the main-thread callback never sees a later
			// clear or refill.
			list = new ArrayList<BuildingInfo>(op.buildings);
		}
		op.mainHandler.post(new Runnable() {
			public void run() {
				if (result == IndoorConstants.NORMAL)
					callBack.onBuildingResult(list);
				else
					callBack.onFailure(IndoorConstants.GET_BUILDINGLIST_ERROR);
			}
		});
	}
}
