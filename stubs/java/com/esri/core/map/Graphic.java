// Stands in for the ArcGIS Runtime for Android 10.2 API, written from its callers.
package com.esri.core.map;

import com.esri.core.geometry.Geometry;
import com.esri.core.symbol.Symbol;

import java.util.LinkedHashMap;
import java.util.Map;

public class Graphic implements Feature {
	private final Geometry geometry;
	private final Symbol symbol;
	private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();
	private final long id;

	public Graphic(Geometry geometry, Symbol symbol) {
		this(geometry, symbol, null, -1);
	}

	public Graphic(Geometry geometry, Symbol symbol, Map<String, Object> attributes) {
		this(geometry, symbol, attributes, -1);
	}

	/** The id is the one a layer or table gives the graphic. */
	public Graphic(Geometry geometry, Symbol symbol, Map<String, Object> attributes, long id) {
		this.geometry = geometry;
		this.symbol = symbol;
		if (attributes != null) this.attributes.putAll(attributes);
		this.id = id;
	}

	public Map<String, Object> getAttributes() { return attributes; }

	public Object getAttributeValue(String name) { return attributes.get(name); }

	public Geometry getGeometry() { return geometry; }

	public Symbol getSymbol() { return symbol; }

	public long getId() { return id; }
}
