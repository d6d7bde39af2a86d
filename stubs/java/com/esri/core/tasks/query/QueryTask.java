// Stands in for the ArcGIS Runtime for Android 10.2 API, written from its callers.
package com.esri.core.tasks.query;

import com.esri.core.internal.Rest;
import com.esri.core.map.FeatureResult;

public class QueryTask {
	private final String url;

	public QueryTask(String layerUrl) {
		this.url = layerUrl;
	}

	/** Synchronous GET of <layerUrl>/query. */
	public FeatureResult execute(QueryParameters query) throws Exception {
		return Rest.query(url, query);
	}
}
