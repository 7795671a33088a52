/*
 * Runs on the main thread and turns CityListTask's messages into page callbacks.
 */
package cmcc.indoormap.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 在主线程把城市列表的结果交给页面回调.
 */
public class OperationHandler extends Handler {
	static final int CITY_RESULT = 1;
	private Operation op;

	public OperationHandler(Operation op, Looper looper) {
		super(looper);
		this.op = op;
	}

	@Override
	public void handleMessage(Message msg) {
		// Any what other than CITY_RESULT is treated as a failure code. A failure code equal to 1
		// would therefore be read as success.
		if (msg.what == CITY_RESULT)
			op.callBack.onCityResult(op.cities);
		else
			op.callBack.onFailure(msg.what);
	}
}
