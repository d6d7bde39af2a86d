// Stands in for the ArcGIS Runtime for Android 10.2 API, written from its callers.
package com.esri.core.map;

public interface CallbackListener<T> {
	void onCallback(T result);

	void onError(Throwable e);
}
