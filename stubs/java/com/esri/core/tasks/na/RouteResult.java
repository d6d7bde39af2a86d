// Stands in for the ArcGIS Runtime for Android 10.2 API, written from its callers.
package com.esri.core.tasks.na;

import java.util.List;

public class RouteResult {
	private final List<Route> routes;

	RouteResult(List<Route> routes) {
		this.routes = routes;
	}

	public List<Route> getRoutes() { return routes; }
}
