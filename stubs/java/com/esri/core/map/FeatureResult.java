// Stands in for the ArcGIS Runtime for Android 10.2 API, written from its callers.
package com.esri.core.map;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FeatureResult implements Iterable<Object> {
	private final List<Object> features;

	public FeatureResult(List<? extends Feature> features) {
		this.features = new ArrayList<Object>(features);
	}

	public long featureCount() { return features.size(); }

	public Iterator<Object> iterator() { return features.iterator(); }
}
