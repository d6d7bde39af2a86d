// Stands in for the ArcGIS Runtime for Android 10.2 API, written from its callers.
package com.esri.core.tasks.na;

import com.esri.core.map.Graphic;

public abstract class NAFeatures {
	Graphic[] features;
}
