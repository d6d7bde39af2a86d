// Stands in for the ArcGIS Runtime for Android 10.2 API, written from its callers.
package com.esri.core.table;

public class TableException extends Exception {
	public TableException(String message) {
		super(message);
	}
}
