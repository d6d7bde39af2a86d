// Stands in for the ArcGIS Runtime for Android 10.2 API, written from its callers.
package com.esri.core.geometry;

public class Envelope extends Geometry {
	private double xmin = Double.NaN, ymin = Double.NaN, xmax = Double.NaN, ymax = Double.NaN;

	public Envelope() {
	}

	public Envelope(double xmin, double ymin, double xmax, double ymax) {
		setCoords(xmin, ymin, xmax, ymax);
	}

	public void setCoords(double xmin, double ymin, double xmax, double ymax) {
		this.xmin = Math.min(xmin, xmax);
		this.ymin = Math.min(ymin, ymax);
		this.xmax = Math.max(xmin, xmax);
		this.ymax = Math.max(ymin, ymax);
	}

	public boolean isEmpty() { return Double.isNaN(xmin); }

	public void merge(Envelope o) {
		if (o.isEmpty()) return;
		if (isEmpty()) setCoords(o.xmin, o.ymin, o.xmax, o.ymax);
		else setCoords(Math.min(xmin, o.xmin), Math.min(ymin, o.ymin), Math.max(xmax, o.xmax), Math.max(ymax, o.ymax));
	}

	public double getXMin() { return xmin; }

	public double getYMin() { return ymin; }

	public double getXMax() { return xmax; }

	public double getYMax() { return ymax; }

	public Type getType() { return Type.ENVELOPE; }

	public void queryEnvelope(Envelope e) { e.setCoords(xmin, ymin, xmax, ymax); }
}
