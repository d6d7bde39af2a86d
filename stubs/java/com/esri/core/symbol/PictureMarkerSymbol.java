// Stands in for the ArcGIS Runtime for Android 10.2 API, written from its callers.
package com.esri.core.symbol;

import android.graphics.drawable.Drawable;

public class PictureMarkerSymbol implements Symbol {
	private final Drawable drawable;

	public PictureMarkerSymbol(Drawable drawable) {
		this.drawable = drawable;
	}

	public Drawable getDrawable() { return drawable; }

	public void setOffsetX(float offsetX) {}

	public void setOffsetY(float offsetY) {}
}
