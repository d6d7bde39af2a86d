// Stands in for the ArcGIS Runtime for Android 10.2 API, written from its callers.
package com.esri.android.map;

import com.esri.core.map.Feature;
import com.esri.core.table.FeatureTable;

import java.util.ArrayList;
import java.util.List;

public class FeatureLayer extends Layer {
	private final FeatureTable table;

	public FeatureLayer(FeatureTable table) {
		this.table = table;
		setDefaultSpatialReference(table.getSpatialReference());
		setFullExtent(table.getExtent());
		setInitialExtent(table.getExtent());
	}

	public FeatureTable getFeatureTable() { return table; }

	public String getName() { return super.getName() != null ? super.getName() : table.getTableName(); }

	/** Ids of the features drawn within tolerance pixels of the screen point. */
	public long[] getFeatureIDs(float x, float y, int tolerance) {
		List<Long> hits = new ArrayList<Long>();
		for (long id = 1; map != null && id <= table.getNumberOfFeatures(); id++) {
			Feature f = table.getFeature(id);
			if (f != null && map.hit(f.getGeometry(), x, y, tolerance)) hits.add(id);
		}
		long[] ids = new long[hits.size()];
		for (int i = 0; i < ids.length; i++) ids[i] = hits.get(i);
		return ids;
	}

	public Feature getFeature(long id) { return table.getFeature(id); }
}
