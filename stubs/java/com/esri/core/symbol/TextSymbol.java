// Stands in for the ArcGIS Runtime for Android 10.2 API, written from its callers.
package com.esri.core.symbol;

public class TextSymbol implements Symbol {
	public TextSymbol(int size, String text, int color) {}

	public void setFontFamily(String fontFamily) {}

	public void setOffsetX(float offsetX) {}

	public void setOffsetY(float offsetY) {}
}
