// Stands in for the ArcGIS Runtime for Android 10.2 API, written from its callers.
package com.esri.core.geodatabase;

import com.esri.core.internal.EsriJson;
import com.esri.core.internal.Rest;
import com.esri.core.map.CallbackListener;
import com.esri.core.map.Feature;
import com.esri.core.map.FeatureResult;
import com.esri.core.table.TableException;
import com.esri.core.tasks.query.QueryParameters;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

/** A feature service layer over ArcGIS REST: layer info, /query and /applyEdits (adds). */
public class GeodatabaseFeatureServiceTable extends GeodatabaseFeatureTable {
	public enum Status { INITIALIZED, INITIALIZATION_FAILED }

	private final String url;
	private volatile boolean initialized;
	private int sent;

	public GeodatabaseFeatureServiceTable(String serviceUrl, int layerId) {
		super(null, null);
		this.url = serviceUrl + "/" + layerId;
	}

	public void initialize(CallbackListener<Status> callback) {
		submit(() -> {
			name = Rest.call(url, false, "f", "json").optString("name", null);
			initialized = true;
			return Status.INITIALIZED;
		}, callback);
	}

	public Future<FeatureResult> queryFeatures(final QueryParameters q, CallbackListener<FeatureResult> callback) {
		return submit(() -> Rest.query(url, q), callback);
	}

	/** Keeps the feature until applyEdits sends it. */
	public long addFeature(Feature feature) throws TableException {
		if (!initialized) throw new TableException("table not initialized");
		return keep(feature);
	}

	public void applyEdits(CallbackListener<List<GeodatabaseEditError>> callback) {
		submit(() -> {
			JSONArray adds = new JSONArray();
			int upTo;
			synchronized (this) {
				upTo = features.size();
				for (Feature f : features.subList(sent, upTo)) adds.put(EsriJson.toJson(f));
			}
			// Only the features added since the last call go to /applyEdits, and updates and
			// deletes are never sent from this stub, whereas the real table's applyEdits sends all
			// of its pending edits.
			JSONArray results = Rest.call(url + "/applyEdits", true, "adds", adds.toString(), "f", "json").optJSONArray("addResults");
			synchronized (this) {
				sent = Math.max(sent, upTo);
			}
			List<GeodatabaseEditError> errors = new ArrayList<GeodatabaseEditError>();
			for (int i = 0; results != null && i < results.length(); i++) {
				JSONObject r = results.optJSONObject(i);
				if (!r.optBoolean("success")) {
					JSONObject e = r.optJSONObject("error");
					errors.add(new GeodatabaseEditError(e == null ? "add " + i + " failed" : e.optString("description")));
				}
			}
			return errors;
		}, callback);
	}
}
