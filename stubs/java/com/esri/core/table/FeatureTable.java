// Stands in for the ArcGIS Runtime for Android 10.2 API, written from its callers.
package com.esri.core.table;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.CallbackListener;
import com.esri.core.map.Feature;
import com.esri.core.map.FeatureResult;
import com.esri.core.tasks.query.QueryParameters;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

public abstract class FeatureTable {
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "feature-table");
			t.setDaemon(true);
			return t;
		}
	});

	/** Features kept here, feature id = position + 1. */
	protected final List<Feature> features = new ArrayList<Feature>();
	protected String name;
	protected SpatialReference spatialReference;

	public abstract Future<FeatureResult> queryFeatures(QueryParameters query, CallbackListener<FeatureResult> callback);

	public String getTableName() { return name; }

	public SpatialReference getSpatialReference() { return spatialReference; }

	public synchronized long getNumberOfFeatures() { return features.size(); }

	public synchronized Feature getFeature(long id) {
		return id >= 1 && id <= features.size() ? features.get((int) id - 1) : null;
	}

	public synchronized Envelope getExtent() {
		Envelope all = new Envelope(), e = new Envelope();
		for (Feature f : features) {
			if (f.getGeometry() == null) continue;
			f.getGeometry().queryEnvelope(e);
			all.merge(e);
		}
		return all.isEmpty() ? null : all;
	}

	/** Runs work off the caller's thread; answers through the callback and the Future. */
	protected static <T> Future<T> submit(final Callable<T> work, final CallbackListener<T> callback) {
		return EXECUTOR.submit(new Callable<T>() {
			public T call() throws Exception {
				T result;
				try {
					result = work.call();
				} catch (Exception e) {
					if (callback != null) callback.onError(e);
					throw e;
				}
				if (callback != null) {
					try {
						callback.onCallback(result);
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
				return result;
			}
		});
	}
}
