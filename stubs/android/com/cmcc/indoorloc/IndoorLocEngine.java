package com.cmcc.indoorloc;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.cmcc.indoorloc.inf.OnGetIndoorLocListenner;

/**
 * Stand-in for the indoor positioning engine, which measures Wi-Fi, Bluetooth and motion sensors on
 * a device. Here it reports, every interval while started, the position held in the setting
 * "position" of the preferences file "indoorloc": "bid,floor,lon,lat" (nothing when unset).
 */
public class IndoorLocEngine {
	private final SharedPreferences settings;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetIndoorLocListenner listener;
	private int intervalSeconds = 2;
	private boolean running;

	private final Runnable report = new Runnable() {
		public void run() {
			if (!running)
				return;
			String[] p = settings.getString("position", "").split(",");
			if (p.length == 4 && listener != null) {
				InDoorLocation loc = new InDoorLocation();
				loc.setBid(Integer.parseInt(p[0]));
				loc.setHid(p[1]);
				loc.setLon(Float.parseFloat(p[2]));
				loc.setLat(Float.parseFloat(p[3]));
				listener.onReceiveIndoorLocation(loc);
			}
			handler.postDelayed(this, intervalSeconds * 1000L);
		}
	};

	public IndoorLocEngine(Context context) {
		settings = context.getSharedPreferences("indoorloc", Context.MODE_PRIVATE);
	}

	public void registerListener(OnGetIndoorLocListenner listener) {
		this.listener = listener;
	}

	public void setInterval(int time, int error) {
		intervalSeconds = Math.max(time, 1);
	}

	public void start() {
		if (!running) {
			running = true;
			handler.post(report);
		}
	}

	public void stop() {
		running = false;
		handler.removeCallbacks(report);
	}

	public void pause() {
		stop();
	}

	public void resume() {
		start();
	}

	public void reset() {
	}

	public void imuCalibration() {
		if (listener != null)
			listener.onReceiveImuClibFinished();
	}

	public void setLocType(String type) {
	}

	public void setOfflineLocBid(int bid) {
	}

	public void setPdr(boolean enable) {
	}

	public void restartPdr() {
	}

	public void setSmooth(boolean smooth) {
	}

	public void setUseLocWhiteList(boolean useWhiteList) {
	}

	public void setXiaoYiUser(String userName) {
	}
}
