// Stands in for the ArcGIS Runtime for Android 10.2 API, written from its callers.
package com.esri.core.geometry;

public class Point extends Geometry {
	private double x, y;

	public Point(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() { return x; }

	public double getY() { return y; }

	public void setX(double x) { this.x = x; }

	public void setY(double y) { this.y = y; }

	public Type getType() { return Type.POINT; }

	public void queryEnvelope(Envelope e) { e.setCoords(x, y, x, y); }
}
