// Stands in for the ArcGIS Runtime for Android 10.2 API, written from its callers.
package com.esri.android.map;

public class LocationDisplayManager {
	private boolean started;

	public void start() { started = true; }

	public void stop() { started = false; }

	public boolean isStarted() { return started; }
}
