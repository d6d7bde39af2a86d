// Stands in for the ArcGIS Runtime for Android 10.2 API, written from its callers.
package com.esri.android.map;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.esri.android.map.event.OnLongPressListener;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;
import com.esri.core.geometry.SpatialReference;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps layers, centre, resolution (map units per pixel) and rotation, converts screen <-> map
 * points and fires tap and long-press listeners; draws no map.
 */
public class MapView extends View {
	private static final double DEGREE_METRES = 2 * Math.PI * 6378137 / 360, DPI = 96;
	private final List<Layer> layers = new ArrayList<Layer>();
	private final LocationDisplayManager locationDisplayManager = new LocationDisplayManager();
	private final GestureDetector gestures;
	private double centerX, centerY, resolution = 1, rotation;
	private boolean extentSet;
	/** The last extent asked for, applied again when the view gets its size. */
	private Envelope lastExtent;
	private int lastPadding;
	private OnSingleTapListener onSingleTap;
	private OnLongPressListener onLongPress;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			public boolean onDown(MotionEvent e) { return true; }

			public boolean onSingleTapUp(MotionEvent e) {
				if (onSingleTap != null) onSingleTap.onSingleTap(e.getX(), e.getY());
				return true;
			}

			public void onLongPress(MotionEvent e) {
				if (onLongPress != null) onLongPress.onLongPress(e.getX(), e.getY());
			}
		});
	}

	public void addLayer(Layer layer) {
		addLayer(layer, layers.size());
	}

	public void addLayer(Layer layer, int index) {
		layers.add(Math.max(0, Math.min(index, layers.size())), layer);
		layer.map = this;
		if (!extentSet && layer.getInitialExtent() != null) setExtent(layer.getInitialExtent());
		invalidate();
	}

	public void removeLayer(Layer layer) {
		if (layer != null && layers.remove(layer)) layer.map = null;
	}

	public Layer[] getLayers() { return layers.toArray(new Layer[0]); }

	public Layer getLayer(int index) { return layers.get(index); }

	public SpatialReference getSpatialReference() {
		for (Layer l : layers) {
			if (l.getSpatialReference() != null) return l.getSpatialReference();
		}
		return null;
	}

	public LocationDisplayManager getLocationDisplayManager() { return locationDisplayManager; }

	public void setOnSingleTapListener(OnSingleTapListener listener) { onSingleTap = listener; }

	public void setOnLongPressListener(OnLongPressListener listener) { onLongPress = listener; }

	public void setExtent(Geometry geometry) {
		setExtent(geometry, 0);
	}

	/**
	 * The animated flag is ignored and the extent changes at once, while the real MapView can
	 * animate the change.
	 */
	public void setExtent(Geometry geometry, int padding, boolean animated) {
		setExtent(geometry, padding);
	}

	/** Centres on the geometry's envelope and fits it inside the view less padding pixels each side. */
	public void setExtent(Geometry geometry, int padding) {
		Envelope e = new Envelope();
		geometry.queryEnvelope(e);
		if (e.isEmpty()) return;
		extentSet = true;
		lastExtent = e;
		lastPadding = padding;
		centerX = (e.getXMin() + e.getXMax()) / 2;
		centerY = (e.getYMin() + e.getYMax()) / 2;
		int w = width(), h = height();
		double fit = Math.max((e.getXMax() - e.getXMin()) / (w - 2 * padding > 0 ? w - 2 * padding : w),
				(e.getYMax() - e.getYMin()) / (h - 2 * padding > 0 ? h - 2 * padding : h));
		if (fit > 0) resolution = fit;
		invalidate();
	}

	/**
	 * Moves at once whatever animated says, while the real view can animate the move.
	 */
	public void centerAt(Point p, boolean animated) {
		lastExtent = null;
		centerX = p.getX();
		centerY = p.getY();
		invalidate();
	}

	public Point getCenter() { return new Point(centerX, centerY); }

	public double getScale() { return resolution * unitMetres() * DPI / 0.0254; }

	public void setScale(double scale) {
		lastExtent = null;
		resolution = scale * 0.0254 / (DPI * unitMetres());
		invalidate();
	}

	/**
	 * The rotation takes effect at once, since animated is ignored here.
	 */
	public void setRotationAngle(double degrees, boolean animated) {
		rotation = degrees;
		invalidate();
	}

	public double getRotationAngle() { return rotation; }

	public Point toMapPoint(float x, float y) {
		double rx = (x - width() / 2.0) * resolution, ry = (height() / 2.0 - y) * resolution;
		double c = Math.cos(Math.toRadians(rotation)), s = Math.sin(Math.toRadians(rotation));
		return new Point(centerX + rx * c + ry * s, centerY - rx * s + ry * c);
	}

	public Point toScreenPoint(Point p) {
		double dx = p.getX() - centerX, dy = p.getY() - centerY;
		double c = Math.cos(Math.toRadians(rotation)), s = Math.sin(Math.toRadians(rotation));
		return new Point(width() / 2.0 + (dx * c - dy * s) / resolution, height() / 2.0 - (dx * s + dy * c) / resolution);
	}

	/** Whether the geometry is drawn within tolerance pixels of the screen point. */
	boolean hit(Geometry g, float x, float y, int tolerance) {
		if (g instanceof Point) {
			Point s = toScreenPoint((Point) g);
			return Math.hypot(s.getX() - x, s.getY() - y) <= tolerance;
		}
		if (g instanceof Polyline) {
			Polyline l = (Polyline) g;
			for (int p = 0; p < l.getPathCount(); p++) {
				int start = l.getPathStart(p), end = start + l.getPathSize(p) - 1;
				for (int i = start; i <= end; i++) {
					Point a = toScreenPoint(l.getPoint(i)), b = toScreenPoint(l.getPoint(Math.min(i + 1, end)));
					if (segmentDistance(a, b, x, y) <= tolerance) return true;
				}
			}
			return false;
		}
		if (g instanceof Envelope) {
			Envelope e = (Envelope) g;
			Point m = toMapPoint(x, y);
			double t = tolerance * resolution;
			return m.getX() >= e.getXMin() - t && m.getX() <= e.getXMax() + t && m.getY() >= e.getYMin() - t && m.getY() <= e.getYMax() + t;
		}
		// Polygons and any other geometry type never count as hit in this stub, while the real
		// MapView hit-tests polygons too.
		return false;
	}

	private static double segmentDistance(Point a, Point b, double x, double y) {
		double dx = b.getX() - a.getX(), dy = b.getY() - a.getY(), len = dx * dx + dy * dy;
		double t = len == 0 ? 0 : Math.max(0, Math.min(1, ((x - a.getX()) * dx + (y - a.getY()) * dy) / len));
		return Math.hypot(a.getX() + t * dx - x, a.getY() + t * dy - y);
	}

	private double unitMetres() {
		SpatialReference sr = getSpatialReference();
		// Only WKIDs 4490 and 4326 count as degree-based here, and every other reference is taken
		// as metres, while the real view goes by the reference's own units.
		return sr != null && (sr.getID() == 4490 || sr.getID() == 4326) ? DEGREE_METRES : 1;
	}

	/** The view's size, or a phone-sized stand-in before layout. */
	private int width() { return getWidth() > 0 ? getWidth() : 480; }

	private int height() { return getHeight() > 0 ? getHeight() : 800; }

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (lastExtent != null) setExtent(lastExtent, lastPadding);
	}

	public boolean onTouchEvent(MotionEvent event) {
		return gestures.onTouchEvent(event) || super.onTouchEvent(event);
	}

	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFEFEBE3);
	}
}
