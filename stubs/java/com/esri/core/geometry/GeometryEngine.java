// Stands in for the ArcGIS Runtime for Android 10.2 API, written from its callers.
package com.esri.core.geometry;

/** Projects between geographic (4490, 4326) and World Mercator (3395) on the WGS84 ellipsoid. */
public class GeometryEngine {
	private static final double A = 6378137, F = 1 / 298.257223563, E = Math.sqrt(F * (2 - F));

	public static Geometry project(Geometry g, SpatialReference from, SpatialReference to) {
		int mode = 0;
		if (from != null && to != null && from.getID() != to.getID()) {
			if (geographic(from) && to.getID() == 3395) mode = 1;
			else if (from.getID() == 3395 && geographic(to)) mode = 2;
			else throw new IllegalArgumentException("unsupported projection " + from.getID() + " -> " + to.getID());
		}
		if (g instanceof Point) return map((Point) g, mode);
		if (g instanceof Envelope) {
			Envelope e = (Envelope) g;
			if (e.isEmpty()) return new Envelope();
			Point a = map(new Point(e.getXMin(), e.getYMin()), mode), b = map(new Point(e.getXMax(), e.getYMax()), mode);
			return new Envelope(a.getX(), a.getY(), b.getX(), b.getY());
		}
		if (g instanceof Polyline) {
			Polyline l = (Polyline) g, out = new Polyline();
			for (int p = 0; p < l.getPathCount(); p++) {
				for (int i = l.getPathStart(p); i < l.getPathStart(p) + l.getPathSize(p); i++) {
					Point q = map(l.getPoint(i), mode);
					if (i == l.getPathStart(p)) out.startPath(q);
					else out.lineTo(q);
				}
			}
			return out;
		}
		// Polygons and other types come back unprojected in this stub, whereas the real
		// GeometryEngine projects them.
		return g;
	}

	private static boolean geographic(SpatialReference sr) {
		return sr.getID() == 4490 || sr.getID() == 4326;
	}

	private static Point map(Point p, int mode) {
		if (mode == 1) {
			double phi = Math.toRadians(p.getY()), s = E * Math.sin(phi);
			double y = A * Math.log(Math.tan(Math.PI / 4 + phi / 2) * Math.pow((1 - s) / (1 + s), E / 2));
			return new Point(A * Math.toRadians(p.getX()), y);
		}
		if (mode == 2) {
			double t = Math.exp(-p.getY() / A), phi = Math.PI / 2 - 2 * Math.atan(t);
			for (int i = 0; i < 20; i++) {
				double s = E * Math.sin(phi), next = Math.PI / 2 - 2 * Math.atan(t * Math.pow((1 - s) / (1 + s), E / 2));
				if (Math.abs(next - phi) < 1e-12) { phi = next; break; }
				phi = next;
			}
			return new Point(Math.toDegrees(p.getX() / A), Math.toDegrees(phi));
		}
		return new Point(p.getX(), p.getY());
	}
}
