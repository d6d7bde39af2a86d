// Stands in for the ArcGIS Runtime for Android 10.2 API, written from its callers.
package com.esri.core.internal;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;
import com.esri.core.map.Feature;
import com.esri.core.map.FeatureResult;
import com.esri.core.map.Graphic;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** ArcGIS REST JSON for geometries ({"x","y"}, {"paths"}, {"xmin",...}), features and feature sets. */
public final class EsriJson {
	public static JSONObject toJson(Geometry g) {
		try {
			JSONObject o = new JSONObject();
			if (g instanceof Point) {
				o.put("x", ((Point) g).getX()).put("y", ((Point) g).getY());
			} else if (g instanceof Envelope) {
				Envelope e = (Envelope) g;
				o.put("xmin", e.getXMin()).put("ymin", e.getYMin()).put("xmax", e.getXMax()).put("ymax", e.getYMax());
			} else if (g instanceof Polyline) {
				Polyline l = (Polyline) g;
				JSONArray paths = new JSONArray();
				for (int p = 0; p < l.getPathCount(); p++) {
					JSONArray path = new JSONArray();
					for (int i = l.getPathStart(p); i < l.getPathStart(p) + l.getPathSize(p); i++) {
						path.put(new JSONArray().put(l.getPoint(i).getX()).put(l.getPoint(i).getY()));
					}
					paths.put(path);
				}
				o.put("paths", paths);
			}
			return o;
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static Geometry geometryFromJson(JSONObject o) {
		if (o == null) return null;
		if (o.has("x")) return new Point(o.optDouble("x"), o.optDouble("y"));
		if (o.has("xmin")) return new Envelope(o.optDouble("xmin"), o.optDouble("ymin"), o.optDouble("xmax"), o.optDouble("ymax"));
		JSONArray paths = o.optJSONArray("paths");
		// Esri JSON with "rings" or "points" gives null here, though ArcGIS REST JSON defines
		// polygons and multipoints in those forms.
		if (paths == null) return null;
		Polyline l = new Polyline();
		for (int p = 0; p < paths.length(); p++) {
			JSONArray path = paths.optJSONArray(p);
			for (int i = 0; i < path.length(); i++) {
				Point q = new Point(path.optJSONArray(i).optDouble(0), path.optJSONArray(i).optDouble(1));
				if (i == 0) l.startPath(q);
				else l.lineTo(q);
			}
		}
		return l;
	}

	public static JSONObject toJson(Feature f) {
		try {
			JSONObject attributes = new JSONObject();
			for (Map.Entry<String, Object> e : f.getAttributes().entrySet()) {
				Object v = e.getValue();
				attributes.put(e.getKey(), v == null ? JSONObject.NULL
						: v instanceof Number || v instanceof Boolean ? v : v.toString());
			}
			JSONObject o = new JSONObject().put("attributes", attributes);
			if (f.getGeometry() != null) o.put("geometry", toJson(f.getGeometry()));
			return o;
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static Graphic featureFromJson(JSONObject o) {
		Map<String, Object> attributes = new LinkedHashMap<String, Object>();
		JSONObject a = o.optJSONObject("attributes");
		if (a != null) {
			for (Iterator<String> keys = a.keys(); keys.hasNext(); ) {
				String k = keys.next();
				Object v = a.opt(k);
				attributes.put(k, v == JSONObject.NULL ? null : v);
			}
		}
		return new Graphic(geometryFromJson(o.optJSONObject("geometry")), null, attributes);
	}

	public static JSONObject toJson(FeatureResult result) {
		JSONArray features = new JSONArray();
		for (Object f : result) features.put(toJson((Feature) f));
		try {
			return new JSONObject().put("features", features);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
