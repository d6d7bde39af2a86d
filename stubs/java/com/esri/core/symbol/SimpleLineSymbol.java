// Stands in for the ArcGIS Runtime for Android 10.2 API, written from its callers.
package com.esri.core.symbol;

public class SimpleLineSymbol implements Symbol {
	public enum STYLE { SOLID, DASH, DOT, DASHDOT, NULL }

	public SimpleLineSymbol(int color, float width) {}

	public SimpleLineSymbol(int color, float width, STYLE style) {}
}
