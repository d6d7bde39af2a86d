// Stands in for the ArcGIS Runtime for Android 10.2 API, written from its callers.
package com.esri.core.symbol;

public class CompositeSymbol implements Symbol {
	public void add(Symbol symbol) {}
}
