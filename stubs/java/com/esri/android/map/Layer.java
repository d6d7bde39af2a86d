// Stands in for the ArcGIS Runtime for Android 10.2 API, written from its callers.
package com.esri.android.map;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;

public abstract class Layer {
	/** The map this layer is in, set by MapView. */
	MapView map;
	private String name;
	private boolean visible = true;
	private SpatialReference spatialReference;
	private Envelope fullExtent, initialExtent;

	public String getName() { return name; }

	public void setName(String name) { this.name = name; }

	public boolean isVisible() { return visible; }

	public void setVisible(boolean visible) { this.visible = visible; }

	public SpatialReference getSpatialReference() { return spatialReference; }

	public Envelope getFullExtent() { return fullExtent; }

	public Envelope getInitialExtent() { return initialExtent; }

	protected void setDefaultSpatialReference(SpatialReference sr) { this.spatialReference = sr; }

	protected void setFullExtent(Envelope extent) { this.fullExtent = extent; }

	protected void setInitialExtent(Envelope extent) { this.initialExtent = extent; }
}
