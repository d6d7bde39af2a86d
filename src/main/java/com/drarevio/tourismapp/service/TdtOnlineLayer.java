/*
 * Supplies map tiles to an ArcGIS Android map from WMTS servers, with the server chosen by zoom
 * level: one set of URL templates covers the low levels, another covers levels 15–17, and a third
 * covers the levels above. The constructor records the map type and, when asyn is true, queues
 * initLayer on the layer's executor. initLayer builds an 18-level geographic tile scheme, sets the
 * extents and WKID 4490, and only then calls the base class. For each tile the base layer calls
 * getTile, which gets a URL from getMapUrl and downloads the bytes.
 */
package com.drarevio.tourismapp.service;

import com.esri.android.map.TiledServiceLayer;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.RejectedExecutionException;

public class TdtOnlineLayer extends TiledServiceLayer{

	/**
	 * Set by buildTileInfo during initLayer; it is null before that.
	 */
	private TileInfo mTileInfo;
	/**
	 * Picks which family of URL templates getMapUrl uses.
	 */
	private MapType mMapType;

	// 天地图地址
	private static final String vec_0_14 = "http://t0.tianditu.com/vec_c/wmts?"
			+ "service=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=vec&"
			+ "STYLE=default&TILEMATRIXSET=c&TILEMATRIX=%d&TILEROW=%d&TILECOL=%d&"
			+ "FORMAT=tiles";
	/**
	 * Each template takes three values in order, TILEMATRIX, TILEROW and TILECOL, which getMapUrl
	 * fills with level, row and column.
	 */
	private static final String anno_0_14 = "http://t0.tianditu.com/cva_c/wmts?"
			+ "service=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=cva&"
			+ "STYLE=default&TILEMATRIXSET=c&TILEMATRIX=%d&TILEROW=%d&TILECOL=%d&"
			+ "FORMAT=tiles";
	private static final String img_0_14 = "http://t0.tianditu.com/img_c/wmts?"
			+ "service=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=img&"
			+ "STYLE=default&TILEMATRIXSET=c&TILEMATRIX=%d&TILEROW=%d&TILECOL=%d&"
			+ "FORMAT=tiles";
	private static final String imganno_0_14 = "http://t0.tianditu.com/cia_c/wmts?"
			+ "service=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=cia&"
			+ "STYLE=default&TILEMATRIXSET=c&TILEMATRIX=%d&TILEROW=%d&TILECOL=%d&"
			+ "FORMAT=tiles";
	/**
	 * Templates for URL levels 15 to 17.
	 */
	private static final String vecZJ_15_17 = "http://srv.zjditu.cn/services/wmts/ZJEMAP_2D_1?"
			+ "&SERVICE=WMTS&VERSION=1.0.0&REQUEST=GetTile&STYLE=default&FORMAT=image/png&"
			+ "LAYER=ZJEMAP_2D_1&TILEMATRIXSET=esritilematirx&"
			+ "TILEMATRIX=%d&TILEROW=%d&TILECOL=%d";
	private static final String annoZJ_15_17 = "http://srv.zjditu.cn/services/wmts/ZJEMAPANNO_2D_1?"
			+ "&SERVICE=WMTS&VERSION=1.0.0&REQUEST=GetTile&STYLE=default&FORMAT=image/png&"
			+ "LAYER=ZJEMAPANNO_2D_1&TILEMATRIXSET=esritilematirx&"
			+ "TILEMATRIX=%d&TILEROW=%d&TILECOL=%d";
	private static final String imgZJ_15_17 = "http://srv.zjditu.cn/ZJDOM_2D/wmts?"
			+ "&SERVICE=WMTS&VERSION=1.0.0&REQUEST=GetTile&STYLE=default&FORMAT=image/png&"
			+ "LAYER=imgmap&TILEMATRIXSET=esritilematirx&" + "TILEMATRIX=%d&TILEROW=%d&TILECOL=%d";
	private static final String imgannoZJ_15_17 = "http://srv.zjditu.cn/ZJDOMANNO_2D/wmts?"
			+ "&SERVICE=WMTS&VERSION=1.0.0&REQUEST=GetTile&STYLE=default&FORMAT=image/png&"
			+ "LAYER=ZJDOMANNO_2D_1&TILEMATRIXSET=esritilematirx&"
			+ "TILEMATRIX=%d&TILEROW=%d&TILECOL=%d";
	/**
	 * Templates used for any URL level above 17.
	 */
	private static final String vecDQ_18_20 = "http://203.0.113.20/DQEMAP/wmts.asmx/wmts?"
			+ "&SERVICE=WMTS&VERSION=1.0.0&REQUEST=GetTile&STYLE=default&FORMAT=image/png&"
			+ "LAYER=DQEMAP&TILEMATRIXSET=TileMatrixSet0&"
			+ "TILEMATRIX=%d&TILEROW=%d&TILECOL=%d";
	private static final String annoDQ_18_20 = "http://203.0.113.20/DQEMAPANNO/wmts.asmx/wmts?"
			+ "&SERVICE=WMTS&VERSION=1.0.0&REQUEST=GetTile&STYLE=default&FORMAT=image/png&"
			+ "LAYER=DQEMAPANNO&TILEMATRIXSET=TileMatrixSet0&"
			+ "TILEMATRIX=%d&TILEROW=%d&TILECOL=%d";
	private static final String imgDQ_18_20 = "http://203.0.113.20/DQIMG/wmts.asmx/wmts?"
			+ "&SERVICE=WMTS&VERSION=1.0.0&REQUEST=GetTile&STYLE=default&FORMAT=image/png&"
			+ "LAYER=DQIMG&TILEMATRIXSET=TileMatrixSet0&"
			+ "TILEMATRIX=%d&TILEROW=%d&TILECOL=%d";
	private static final String imgannoDQ_18_20 = "http://203.0.113.20/DQIMGAnno/wmts.asmx/wmts?"
			+ "&SERVICE=WMTS&VERSION=1.0.0&REQUEST=GetTile&STYLE=default&FORMAT=image/png&"
			+ "LAYER=DQIMGANNO&TILEMATRIXSET=TileMatrixSet0&"
			+ "TILEMATRIX=%d&TILEROW=%d&TILECOL=%d";

	/**
	 * With asyn false, the constructor does not run initLayer, so the layer is not initialized
	 * here.
	 */
	public TdtOnlineLayer(boolean asyn, MapType mapType) {
		super("");
		this.mMapType = mapType;
		setCredentials(null);
		if (asyn) {
			try {
				// Initialization runs on the layer's executor thread, not the caller's thread. If
				// the executor rejects the task, the exception is swallowed and the layer stays
				// uninitialized.
				getServiceExecutor().submit(new Runnable() {
					@Override
					public final void run() {
						initLayer();
					}
				});
			} catch (RejectedExecutionException e) {
			}
		}
	}

	/**
	 * An array of scales. Each entry contains the scale of a tile level.
	 */
	public static final double[] SCALES = new double[] { 2.954975985708346E8,
			1.47748799285417E8, 7.38743996427087E7, 3.69371998213544E7,
			1.84685999106772E7, 9234299.95533859D, 4617149.97766929D,
			2308574.98883465D, 1154287.49441732D, 577143.747208662,
			288571.873604331, 144285.936802165, 72142.9684010827,
			36071.4842005414, 18035.7421002707, 9017.87105013534,
			4508.93552506767, 2254.467762533835 };
	/**
	 * An array of resolutions. Each entry contains the resolution of a tile in
	 * that scale.
	 */
	public static final double[] RESOLUTIONS = new double[] { 0.703125D,
			0.3515625D, 0.17578125D, 0.087890625D, 0.0439453125D,
			0.02197265625D, 0.010986328125D, 0.0054931640625D,
			0.00274658203125D, 0.001373291015625D, 0.0006866455078125D,
			0.00034332275390625D, 0.000171661376953125D,
			8.58306884765629E-005D, 4.29153442382814E-005D,
			2.14576721191407E-005D, 1.07288360595703E-005D,
			5.36441802978515E-006D };

	private void buildTileInfo() {
		// The origin is the top-left corner of the world. Tiles are 256 pixels wide, so at level 0
		// a tile spans 256 × 0.703125 = 180 degrees, and two columns cover all longitudes.
		final Point iPoint = new Point(-180, 90);
		// Arguments are the origin, the scales, the resolutions, the level count (18), 96 dpi, and
		// a tile size of 256 by 256 pixels.
		this.mTileInfo = new TileInfo(
				iPoint,
				SCALES,
				RESOLUTIONS, RESOLUTIONS.length, 96, 256, 256);
		this.setTileInfo(mTileInfo);
	}

	protected void initLayer() {
		// The tile info and the extents are set before super.initLayer() so the base class
		// initializes with them.
		this.buildTileInfo();
		this.setFullExtent(new Envelope(-180, -90, 180, 90));
		// Opens on a small box of about 0.1 by 0.09 degrees.
		this.setInitialExtent(new Envelope(119.916465563826,30.4937069859908,120.023440612588,30.5837798069134));
		this.setDefaultSpatialReference(SpatialReference.create(4490));
		super.initLayer();
	}

	/**
	 * Reads the whole response into memory in 1 KB chunks. If any exception occurs, including a
	 * null URL, it prints the stack trace and returns null instead of throwing.
	 */
	protected byte[] getTile(int level, int col, int row) throws Exception {
		byte[] bytes = null;
		HttpURLConnection iHttpURLConnection = null;
		try {
			byte[] buf = new byte[1024];
			URL aURL = new URL(getMapUrl(level, col, row));
			iHttpURLConnection = (HttpURLConnection) aURL.openConnection();
			iHttpURLConnection.connect();
			BufferedInputStream iBufferedInputStream = new BufferedInputStream(iHttpURLConnection.getInputStream());
			ByteArrayOutputStream iByteArrayOutputStream = new ByteArrayOutputStream();

			int len = 0;

			while ((len = iBufferedInputStream.read(buf)) > 0) {
				iByteArrayOutputStream.write(buf, 0, len);
			}

			iBufferedInputStream.close();
			iHttpURLConnection.disconnect();
			bytes = iByteArrayOutputStream.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on both success and failure, so a successful fetch disconnects twice.
			if (iHttpURLConnection != null) {
				iHttpURLConnection.disconnect();
			}
		}

		return bytes;
	}

	private String getMapUrl(int level, int x, int y) {
		String url = null;
		// The base class counts levels from 0, but the URLs count from 1. For example, level 13
		// becomes 14 and uses the first template family, level 14 becomes 15 and uses the second,
		// and the last level, 17, becomes 18 and uses the third.
		int _level = level+1;
		// If mMapType is null, this switch throws NullPointerException, which getTile catches
		// before returning null.
		switch (this.mMapType) {
		case DQEMAP:
			if (_level >= 1 && _level <= 14) {
				// y is passed as the row and x as the column, matching the TILEROW-then-TILECOL
				// order in the templates.
				url = String.format(vec_0_14, _level, y, x);
			} else if (_level >= 15 && _level <= 17) {
				url = String.format(vecZJ_15_17, _level, y, x);
			} else {
				url = String.format(vecDQ_18_20, _level, y, x);
			}
			break;

		case DQEMAPANNO:
			if (_level >= 0 && _level <= 14) {
				url = String.format(anno_0_14, _level, y, x);
			} else if (_level >= 15 && _level <= 17) {
				url = String.format(annoZJ_15_17, _level, y, x);
			} else {
				url = String.format(annoDQ_18_20, _level, y, x);
			}
			break;

		case DQIMG:
			if (_level >= 0 && _level <= 14) {
				url = String.format(img_0_14, _level, y, x);
			} else if (_level >= 15 && _level <= 17) {
				url = String.format(imgZJ_15_17, _level, y, x);
			} else {
				url = String.format(imgDQ_18_20, _level, y, x);
			}
			break;
		case DQIMGANNO:
			if (_level >= 0 && _level <= 14) {
				url = String.format(imganno_0_14, _level, y, x);
			} else if (_level >= 15 && _level <= 17) {
				url = String.format(imgannoZJ_15_17, _level, y, x);
			} else {
				url = String.format(imgannoDQ_18_20, _level, y, x);
			}
			break;

		default:
			url = null;
		}

		return url;
	}

	/**
	 * Each constant selects one of the four template families in getMapUrl.
	 */
	public enum MapType {
		DQEMAP, DQEMAPANNO, DQIMG,DQIMGANNO;
	}
}
