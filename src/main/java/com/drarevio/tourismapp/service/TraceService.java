/*
 * Android service that records the user's track while it is started. A Timer fires every 2 s after
 * a 1 s delay and posts message 1 to a Handler. The Handler runs update only when
 * MainActivity.myLocation exists and its accuracy is under 50 metres. update either starts a new
 * polyline and adds it as a graphic, or extends the polyline and refreshes the first graphic in
 * the trace layer. All track state lives in static fields of MainActivity.
 */
package com.drarevio.tourismapp.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.esri.core.geometry.Polyline;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.SimpleLineSymbol;
import com.drarevio.tourismapp.MainActivity;
import com.drarevio.tourismapp.analysis.Tools;

import java.util.Timer;
import java.util.TimerTask;

public class TraceService extends Service {

	/*
	 * region
	 * 时间管理器
	 * */
	Timer timer = new Timer();
	/**
	 * Needed because scheduling the same TimerTask a second time throws IllegalStateException.
	 */
	boolean scheduled;
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			Message message = handler.obtainMessage();
			message.what = 1;
			handler.sendMessage(message);
		}
	};

	/**
	 * Created without a Looper, so it runs on the thread that builds the service. As a result,
	 * update works on that thread, not on the Timer's thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					if(MainActivity.myLocation != null && MainActivity.myLocation.getAccuracy() < 50)
						update();
					break;
			}
			super.handleMessage(msg);
		}
	};

	/*
	 * endregion
	 * */
	public TraceService() {

	}

	@Override
	public IBinder onBind(Intent intent) {

		// Binding is not supported, so the service can only be used by starting it.
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void onCreate() {

		super.onCreate();
	}

	@Override
	public void onDestroy() {
		if (timer != null) {
			// A cancelled Timer cannot be reused.
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 服务已在运行时再次启动，沿用已排定的任务
		if (!scheduled) {
			timer.schedule(task, 1000, 2000);
			scheduled = true;
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/*
	 * region
	 * 更新轨迹
	 * */
	public void update()
	{
		// The path restarts whenever the layer has no graphics, so clearing the layer elsewhere
		// begins a fresh track on the next tick.
		if(MainActivity.traceGLyr.getNumberOfGraphics() == 0)
		{
			MainActivity.multipath = new Polyline();
			MainActivity.multipath.startPath(Tools.getPoint());
		}
		else
		{
			MainActivity.multipath.lineTo(Tools.getPoint());
		}
		// In the first-point case, the count is still 0 here, so the new polyline gets its
		// graphic.
		if(MainActivity.traceGLyr.getNumberOfGraphics() == 0) {
			Graphic tg = new Graphic(MainActivity.multipath, new SimpleLineSymbol(Color.BLUE, 3));
			MainActivity.traceGLyr.addGraphic(tg);
		}
		else {
			// Assumes the first graphic in the layer is the trace line.
			MainActivity.traceGLyr.updateGraphic(MainActivity.traceGLyr.getGraphicIDs()[0], MainActivity.multipath);
		}
	}

	/*
	 * endregion
	 * */
}
