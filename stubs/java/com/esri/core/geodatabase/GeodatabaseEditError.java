// Stands in for the ArcGIS Runtime for Android 10.2 API, written from its callers.
package com.esri.core.geodatabase;

public class GeodatabaseEditError {
	private final String description;

	public GeodatabaseEditError(String description) {
		this.description = description;
	}

	public String getDescription() { return description; }
}
