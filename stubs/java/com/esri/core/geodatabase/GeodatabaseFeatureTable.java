// Stands in for the ArcGIS Runtime for Android 10.2 API, written from its callers.
package com.esri.core.geodatabase;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.Where;
import com.esri.core.map.CallbackListener;
import com.esri.core.map.Feature;
import com.esri.core.map.FeatureResult;
import com.esri.core.map.Graphic;
import com.esri.core.table.FeatureTable;
import com.esri.core.tasks.query.QueryParameters;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

public class GeodatabaseFeatureTable extends FeatureTable {
	GeodatabaseFeatureTable(String name, SpatialReference sr) {
		this.name = name;
		this.spatialReference = sr;
	}

	synchronized long keep(Feature f) {
		features.add(new Graphic(f.getGeometry(), f.getSymbol(), f.getAttributes(), features.size() + 1));
		return features.size();
	}

	/** Runs the where clause off the caller's thread, keeping only outFields ("*" = all) and the geometry if asked. */
	public Future<FeatureResult> queryFeatures(final QueryParameters q, CallbackListener<FeatureResult> callback) {
		return submit(() -> {
			// Only the subset that Where parses is accepted, so a clause using IN, IS NULL or
			// BETWEEN throws here. The real local geodatabase query accepts these SQL forms.
			Where where = Where.parse(q.getWhere());
			List<Feature> all;
			synchronized (this) {
				all = new ArrayList<Feature>(features);
			}
			// Any geometry filter set on the parameters is ignored in this stub, so matching uses
			// attributes only, unlike the real query, which honours a spatial filter.
			String[] fields = q.getOutFields();
			List<Feature> out = new ArrayList<Feature>();
			for (Feature f : all) {
				if (!where.test(f.getAttributes())) continue;
				Map<String, Object> attributes = new LinkedHashMap<String, Object>();
				for (Map.Entry<String, Object> e : f.getAttributes().entrySet()) {
					if (wanted(fields, e.getKey())) attributes.put(e.getKey(), e.getValue());
				}
				out.add(new Graphic(q.isReturnGeometry() ? f.getGeometry() : null, null, attributes, f.getId()));
			}
			return new FeatureResult(out);
		}, callback);
	}

	private static boolean wanted(String[] fields, String name) {
		if (fields == null) return true;
		for (String f : fields) {
			if (f.equals("*") || f.equalsIgnoreCase(name)) return true;
		}
		return false;
	}
}
