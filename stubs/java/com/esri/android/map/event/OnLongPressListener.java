// Stands in for the ArcGIS Runtime for Android 10.2 API, written from its callers.
package com.esri.android.map.event;

public interface OnLongPressListener {
	boolean onLongPress(float x, float y);
}
