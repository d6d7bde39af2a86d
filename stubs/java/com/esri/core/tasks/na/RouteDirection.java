// Stands in for the ArcGIS Runtime for Android 10.2 API, written from its callers.
package com.esri.core.tasks.na;

import com.esri.core.geometry.Geometry;

public class RouteDirection {
	private final String text;
	private final double length;
	private final Geometry geometry;

	RouteDirection(String text, double length, Geometry geometry) {
		this.text = text;
		this.length = length;
		this.geometry = geometry;
	}

	public String getText() { return text; }

	/** Metres. */
	public double getLength() { return length; }

	public Geometry getGeometry() { return geometry; }
}
