// Stands in for the ArcGIS Runtime for Android 10.2 API, written from its callers.
package com.esri.core.map;

import com.esri.core.geometry.Geometry;
import com.esri.core.symbol.Symbol;

import java.util.Map;

public interface Feature {
	Map<String, Object> getAttributes();

	Object getAttributeValue(String name);

	Geometry getGeometry();

	Symbol getSymbol();

	long getId();
}
