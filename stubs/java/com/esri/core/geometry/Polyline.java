// Stands in for the ArcGIS Runtime for Android 10.2 API, written from its callers.
package com.esri.core.geometry;

import java.util.ArrayList;
import java.util.List;

public class Polyline extends Geometry {
	private final List<Point> points = new ArrayList<Point>();
	private final List<Integer> starts = new ArrayList<Integer>();

	public void startPath(Point p) {
		starts.add(points.size());
		points.add(new Point(p.getX(), p.getY()));
	}

	public void lineTo(Point p) {
		if (starts.isEmpty()) startPath(p);
		else points.add(new Point(p.getX(), p.getY()));
	}

	public int getPathCount() { return starts.size(); }

	public int getPathStart(int path) { return starts.get(path); }

	public int getPathSize(int path) {
		return (path + 1 < starts.size() ? starts.get(path + 1) : points.size()) - starts.get(path);
	}

	public int getPointCount() { return points.size(); }

	public Point getPoint(int i) {
		Point p = points.get(i);
		return new Point(p.getX(), p.getY());
	}

	public double calculateLength2D() {
		double len = 0;
		for (int p = 0; p < starts.size(); p++) {
			for (int i = getPathStart(p) + 1; i < getPathStart(p) + getPathSize(p); i++) {
				Point a = points.get(i - 1), b = points.get(i);
				len += Math.hypot(b.getX() - a.getX(), b.getY() - a.getY());
			}
		}
		return len;
	}

	public Type getType() { return Type.POLYLINE; }

	public void queryEnvelope(Envelope e) {
		e.setCoords(Double.NaN, Double.NaN, Double.NaN, Double.NaN);
		for (Point p : points) e.merge(new Envelope(p.getX(), p.getY(), p.getX(), p.getY()));
	}
}
