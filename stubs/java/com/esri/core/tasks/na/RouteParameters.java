// Stands in for the ArcGIS Runtime for Android 10.2 API, written from its callers.
package com.esri.core.tasks.na;

public class RouteParameters {
	NAFeatures stops;

	public void setStops(NAFeatures stops) { this.stops = stops; }
}
