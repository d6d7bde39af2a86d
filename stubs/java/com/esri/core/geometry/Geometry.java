// Stands in for the ArcGIS Runtime for Android 10.2 API, written from its callers.
package com.esri.core.geometry;

public abstract class Geometry {
	public enum Type { POINT, POLYLINE, POLYGON, ENVELOPE }

	public abstract Type getType();

	public abstract void queryEnvelope(Envelope envelope);
}
