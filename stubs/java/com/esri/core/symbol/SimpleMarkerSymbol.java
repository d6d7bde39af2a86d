// Stands in for the ArcGIS Runtime for Android 10.2 API, written from its callers.
package com.esri.core.symbol;

public class SimpleMarkerSymbol implements Symbol {
	public enum STYLE { CIRCLE, SQUARE, CROSS, DIAMOND, X }

	public SimpleMarkerSymbol(int color, int size, STYLE style) {}
}
