// Stands in for the ArcGIS Runtime for Android 10.2 API, written from its callers.
package com.esri.core.tasks.query;

public class QueryParameters {
	private String where;
	private String[] outFields;
	private boolean returnGeometry = true;

	public void setWhere(String where) { this.where = where; }

	public String getWhere() { return where; }

	public void setOutFields(String[] outFields) { this.outFields = outFields; }

	public String[] getOutFields() { return outFields; }

	public void setReturnGeometry(boolean returnGeometry) { this.returnGeometry = returnGeometry; }

	public boolean isReturnGeometry() { return returnGeometry; }
}
