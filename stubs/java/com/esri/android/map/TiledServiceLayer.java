// Stands in for the ArcGIS Runtime for Android 10.2 API, written from its callers.
package com.esri.android.map;

import com.esri.core.geometry.Point;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/** Keeps its tile info and extents; no tile is ever fetched. */
public abstract class TiledServiceLayer extends Layer {
	public static class TileInfo {
		final Point origin;
		final double[] scales, resolutions;
		final int levels, dpi, tileWidth, tileHeight;

		public TileInfo(Point origin, double[] scales, double[] resolutions, int levels, int dpi, int tileWidth, int tileHeight) {
			this.origin = origin;
			this.scales = scales;
			this.resolutions = resolutions;
			this.levels = levels;
			this.dpi = dpi;
			this.tileWidth = tileWidth;
			this.tileHeight = tileHeight;
		}
	}

	/** Runs each task at once on the submitting thread, so initLayer is done when the constructor returns. */
	private static final ExecutorService DIRECT = new AbstractExecutorService() {
		public void execute(Runnable r) { r.run(); }

		public void shutdown() {}

		public List<Runnable> shutdownNow() { return Collections.emptyList(); }

		public boolean isShutdown() { return false; }

		public boolean isTerminated() { return false; }

		public boolean awaitTermination(long timeout, TimeUnit unit) { return true; }
	};

	private TileInfo tileInfo;

	public TiledServiceLayer(String url) {
	}

	protected void setTileInfo(TileInfo tileInfo) { this.tileInfo = tileInfo; }

	public void setCredentials(Object credentials) {}

	protected ExecutorService getServiceExecutor() { return DIRECT; }

	protected void initLayer() {}

	protected abstract byte[] getTile(int level, int col, int row) throws Exception;
}
