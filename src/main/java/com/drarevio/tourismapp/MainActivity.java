/*
 * Runs the main map screen. onCreate builds the layers in a fixed order: base tiles, the feature
 * layers read from the bundled data file, then the graphics layers, then the saved favorites. Map,
 * layers, symbols, mode and route endpoints live in public static fields, so fragments and other
 * screens read and change the same objects. mapMode decides what a single tap does.
 * onActivityResult sends results from the search, scan, route-scan and user screens to the right
 * place by request code. GPS updates keep myLocation current and, while startNavi is set, recentre
 * the map.
 */
package com.drarevio.tourismapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.esri.android.map.FeatureLayer;
import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.Layer;
import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISLocalTiledLayer;
import com.esri.android.map.event.OnLongPressListener;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.core.geodatabase.Geodatabase;
import com.esri.core.geodatabase.GeodatabaseFeatureTable;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;
import com.esri.core.map.Feature;
import com.esri.core.map.FeatureResult;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.tasks.na.RouteTask;
import com.esri.core.tasks.query.QueryParameters;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.drarevio.tourismapp.Define.Define;
import com.drarevio.tourismapp.analysis.AsyncQueryTask;
import com.drarevio.tourismapp.analysis.PoiShowLayer;
import com.drarevio.tourismapp.analysis.Tools;
import com.drarevio.tourismapp.favorite.SQL;
import com.drarevio.tourismapp.fragment.AttriFragment;
import com.drarevio.tourismapp.fragment.AttribureFragment;
import com.drarevio.tourismapp.fragment.MainBottomFragment;
import com.drarevio.tourismapp.fragment.MainTitleFragment;
import com.drarevio.tourismapp.fragment.SearchResultFragment;
import com.drarevio.tourismapp.fragment.SecondTitleFragment;
import com.drarevio.tourismapp.routing.RoutingFragment;
import com.drarevio.tourismapp.service.ServiceUtil;
import com.drarevio.tourismapp.service.TdtOnlineLayer;
import com.drarevio.tourismapp.service.TraceService;
import com.drarevio.tourismapp.ui.DownloadActivity;
import com.drarevio.tourismapp.ui.TraceToSaveActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主界面：地图、图层、符号与各界面共享的状态
 */
public class MainActivity extends Activity {

	/**
	 * singleTap acts only in MEASURE and COMMON, so under any other value taps do nothing.
	 * Selecting a feature switches to SEAECH, which blocks further selection until some other code
	 * sets the mode back.
	 */
	public enum MapMode {
		COMMON, SEAECH, ROATING, RCMDLINE, MEASURE
	}

	// 请求码：用户页、搜索、扫码定位、扫码选路线端点
	public static final int REQUEST_USER = 1;
	/**
	 * For REQUEST_SEARCH, onActivityResult reads resultCode 1 as a single place and 2 as a result
	 * list.
	 */
	public static final int REQUEST_SEARCH = 3;
	public static final int REQUEST_SCAN = 4;
	public static final int REQUEST_ROUTE_SCAN = 5;
	/**
	 * Assets have no filesystem path, so this asset is copied into the files directory before it
	 * is opened as a Geodatabase and a route network.
	 */
	public static final String DATA_FILE = "tourism.json";
	/**
	 * Appended to ServiceUtil.GIS_BASE to query the map service for a scanned name.
	 */
	public static final String MAP_SERVER = "/arcgis/rest/services/TOURISM/MapServer/0";

	/**
	 * Static, so it outlives this activity instance; onCreate replaces it, and getLyrByName and
	 * getFeaLyrByName search whichever view it holds.
	 */
	public static MapView mapView;
	public static MapMode mapMode = MapMode.COMMON;
	// 底图：矢量、矢量注记、影像、影像注记
	public static Layer vect, vectPoi, img, imgPoi;
	/**
	 * These are added to the map in the order set by initGraphicsLayers, and that order decides
	 * which layer draws above which.
	 */
	public static GraphicsLayer graphicsLayer, searchGsLayer, lineGsLayer, savePointLyr, saveLineLyr,
			traceGLyr, traceSaveGLyr, measureGLyr;
	/**
	 * Filled in initGraphicsLayers with layers named poi1 to poi6.
	 */
	public static GraphicsLayer[] poiGraphicLayer = new GraphicsLayer[6];
	public static List<FeatureLayer> layerList = new ArrayList<FeatureLayer>();
	public static FeatureLayer localFeatureLayer, lineFeaLayer;
	public static List<Feature> lineFeatures = new ArrayList<Feature>();
	/**
	 * Indexed by trail feature ID minus one, with length equal to the largest ID; it stays empty
	 * when the trail layer is missing.
	 */
	public static boolean[] isSave = new boolean[0];
	public static PictureMarkerSymbol selectedMarkerSymbol, searchMarkerSymbol, savePointSymbol;
	public static Point startPoint, endPoint;
	public static RouteTask routeTask;
	/**
	 * startNavi makes location updates recentre the map, and trace() flips isTrace.
	 */
	public static boolean startNavi, naviRouting, isTrace;
	public static ImageView startTrace;
	/**
	 * Cleared in onCreate; when tracing stops, the save screen opens only if this is non-null.
	 */
	public static Polyline multipath;
	public static Location myLocation;
	public static List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * Route endpoint names; the value "无" marks the side that a route scan result fills in.
	 */
	public static String myName, desName;
	public static String dbURL;
	public static SQLiteDatabase db;

	/**
	 * Null means the next measuring tap starts a new line.
	 */
	private Polyline measureLine;
	private TextView measureText;
	private LocationManager locationManager;
	/**
	 * Registered in startLocation and removed in onDestroy.
	 */
	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			myLocation = location;
			// 导航时定位点居中
			if (startNavi) {
				// Turns on the location display the first time a fix arrives during navigation.
				if (!mapView.getLocationDisplayManager().isStarted()) {
					mapView.getLocationDisplayManager().start();
				}
				mapView.centerAt(Tools.getPoint(), true);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);
		// Registers with MyActivityManager so that exit() can finish this screen.
		MyActivityManager.getInstance().addActivity(this);
		// ImageLoader is a process-wide singleton that may be initialised only once, hence the
		// guard.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		mapView = (MapView) findViewById(R.id.mainMap);
		// Static fields keep their values from an earlier instance in the same process, so mode
		// and tracing flags are reset here.
		mapMode = MapMode.COMMON;
		startNavi = naviRouting = isTrace = false;
		multipath = null;
		// Order matters: initFavorites needs savePointLyr and savePointSymbol from
		// initGraphicsLayers, and lineFeaLayer from initFeatureLayers.
		initBaseLayers();
		initFeatureLayers();
		initGraphicsLayers();
		initFavorites();
		new PoiShowLayer(this, "layer>0", mapView, false).execute();

		measureText = (TextView) findViewById(R.id.measure_text);
		startTrace = (ImageView) findViewById(R.id.main_trace);
		startTrace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				trace();
			}
		});
		mapView.setOnSingleTapListener(new OnSingleTapListener() {
			@Override
			public void onSingleTap(float x, float y) {
				singleTap(x, y);
			}
		});
		mapView.setOnLongPressListener(new OnLongPressListener() {
			@Override
			public boolean onLongPress(float x, float y) {
				// Returning true consumes the long press, so the map does not also handle it.
				savePointDialog(mapView.toMapPoint(x, y));
				return true;
			}
		});
		// The main title and bottom bars are the base state; later screens replace them and rely
		// on the back stack to return here.
		getFragmentManager().beginTransaction().replace(R.id.title_fragment, new MainTitleFragment())
				.replace(R.id.bottom_fragment, new MainBottomFragment()).commit();

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// The camera permission is requested together with location, but only location is checked
		// here and in onRequestPermissionsResult.
		if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			startLocation();
		} else {
			requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.CAMERA }, 0);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Checks the current grant instead of reading grantResults, so it works for any
		// requestCode.
		if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			startLocation();
		}
	}

	private void startLocation() {
		try {
			// May return null; myLocation then stays null until the first update arrives.
			myLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			// Updates arrive at least 2000 ms and 1 m apart.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 1, locationListener);
		} catch (SecurityException e) {
			Toast.makeText(this, "无法获取定位权限", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops GPS callbacks from reaching the static map after this screen is gone.
		locationManager.removeUpdates(locationListener);
		super.onDestroy();
	}

	// 底图：离线包存在时用本地切片，否则用在线天地图；影像默认隐藏
	private void initBaseLayers() {
		vect = baseLayer("shp", "shp", TdtOnlineLayer.MapType.DQEMAP);
		vectPoi = baseLayer("shp", "shpanno", TdtOnlineLayer.MapType.DQEMAPANNO);
		img = baseLayer("img", "img", TdtOnlineLayer.MapType.DQIMG);
		imgPoi = baseLayer("img", "imganno", TdtOnlineLayer.MapType.DQIMGANNO);
		// Only the vector pair starts visible; MainBottomFragment swaps the two pairs.
		img.setVisible(false);
		imgPoi.setVisible(false);
		// Added before any feature or graphics layer, so the base maps draw underneath.
		mapView.addLayer(vect);
		mapView.addLayer(vectPoi);
		mapView.addLayer(img);
		mapView.addLayer(imgPoi);
	}

	private static Layer baseLayer(String pack, String name, TdtOnlineLayer.MapType type) {
		// Example: pack "shp" and name "shpanno" look for conf.cdi under the path built from
		// "shp/shpanno/Layers". If the file exists the layer is local tiles named "shpanno_off";
		// if not, it is an online layer named "shpanno_on", and that name is what getLyrByName
		// matches.
		String path = DownloadActivity.createGeodatabaseFilePath(pack + "/" + name + "/Layers");
		Layer layer;
		if (DownloadActivity.fileIsExists(path + "/conf.cdi")) {
			layer = new ArcGISLocalTiledLayer(path);
			layer.setName(name + "_off");
		} else {
			layer = new TdtOnlineLayer(true, type);
			layer.setName(name + "_on");
		}
		return layer;
	}

	// 读取随应用发布的地图数据：兴趣点、起点、步道、注记与路网
	private void initFeatureLayers() {
		// Starts a new list so a recreated activity does not keep layers from the previous map
		// view.
		layerList = new ArrayList<FeatureLayer>();
		// The copy overwrites the file on every launch, so the asset version always wins.
		File data = new File(getFilesDir(), DATA_FILE);
		try {
			InputStream in = getAssets().open(DATA_FILE);
			FileOutputStream out = new FileOutputStream(data);
			byte[] buf = new byte[4096];
			int n;
			// read returns -1 at end of stream, which ends the loop.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
			Geodatabase gdb = new Geodatabase(data.getPath());
			// Every table becomes a map layer, but only these names are kept: the two point tables
			// become tappable in singleTap, and the trail and annotation tables go to static
			// fields.
			for (GeodatabaseFeatureTable table : gdb.getGeodatabaseTables()) {
				FeatureLayer layer = new FeatureLayer(table);
				mapView.addLayer(layer);
				String name = table.getTableName();
				if (name.equals("兴趣点") || name.equals("起点")) {
					layerList.add(layer);
				} else if (name.equals("步道")) {
					lineFeaLayer = layer;
				} else if (name.equals("注记")) {
					localFeatureLayer = layer;
				}
			}
			// Routing runs on the "路网" network inside the same copied file.
			routeTask = RouteTask.createLocalRouteTask(data.getPath(), "路网");
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "地图数据加载失败", Toast.LENGTH_SHORT).show();
		}
	}

	private void initGraphicsLayers() {
		// Later additions draw on top, so the selection, search and measure layers at the end sit
		// above trails, traces, POIs and favorites.
		lineGsLayer = addGraphicsLayer("lineGsLayer");
		saveLineLyr = addGraphicsLayer("saveLineLyr");
		traceSaveGLyr = addGraphicsLayer("traceSaveGLyr");
		traceGLyr = addGraphicsLayer("traceGLyr");
		for (int i = 0; i < poiGraphicLayer.length; i++) {
			poiGraphicLayer[i] = addGraphicsLayer("poi" + (i + 1));
		}
		savePointLyr = addGraphicsLayer("savePointLyr");
		searchGsLayer = addGraphicsLayer("searchGsLayer");
		graphicsLayer = addGraphicsLayer("graphicsLayer");
		measureGLyr = addGraphicsLayer("measureGLyr");

		selectedMarkerSymbol = markerSymbol(R.drawable.selected);
		searchMarkerSymbol = markerSymbol(R.drawable.map_icon_marka);
		savePointSymbol = markerSymbol(R.drawable.save);
		Define.startPms = markerSymbol(R.drawable.map_nav_route_result_start_point);
		Define.endPms = markerSymbol(R.drawable.map_nav_route_result_end_point);
	}

	private GraphicsLayer addGraphicsLayer(String name) {
		GraphicsLayer layer = new GraphicsLayer();
		layer.setName(name);
		mapView.addLayer(layer);
		return layer;
	}

	private PictureMarkerSymbol markerSymbol(int res) {
		PictureMarkerSymbol symbol = new PictureMarkerSymbol(getResources().getDrawable(res));
		// Raises the icon by half its height so its bottom edge marks the point. Example: a 48 px
		// drawable is offset by 24.
		symbol.setOffsetY(symbol.getDrawable().getIntrinsicHeight() / 2);
		return symbol;
	}

	// 收藏的点（sv_point）与加入参考的步道（lineSa）
	private void initFavorites() {
		// The SQL helper opens favorite.db at version 1; each sv_point row holds lon, lat and
		// pointName.
		dbURL = getDatabasePath("favorite.db").getPath();
		db = new SQL(this, dbURL, null, 1).getWritableDatabase();
		// Each stored favorite is drawn again on savePointLyr; coordinates are read back as float.
		Cursor cursor = db.query("sv_point", null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			Point p = new Point(cursor.getFloat(cursor.getColumnIndex("lon")),
					cursor.getFloat(cursor.getColumnIndex("lat")));
			addSavePoint(p, cursor.getString(cursor.getColumnIndex("pointName")));
		}
		cursor.close();

		lineFeatures = new ArrayList<Feature>();
		// Without a trail layer, lineFeatures stays empty and isSave keeps its earlier value.
		if (lineFeaLayer == null) {
			return;
		}
		QueryParameters query = new QueryParameters();
		query.setOutFields(new String[] { "*" });
		query.setReturnGeometry(true);
		query.setWhere("1=1");
		int maxId = 0;
		try {
			FeatureResult result = lineFeaLayer.getFeatureTable().queryFeatures(query, null).get();
			for (Object o : result) {
				Feature f = (Feature) o;
				lineFeatures.add(f);
				// The ID attribute is parsed as an int; a value that does not parse throws, which
				// ends the loop and goes to the catch.
				maxId = Math.max(maxId, Integer.parseInt(f.getAttributeValue("ID").toString()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Example: trail IDs 1 to 5 give maxId 5 and an array of length 5; ID 3 uses index 2 and
		// the preference key "id2".
		isSave = new boolean[maxId];
		SharedPreferences line = getSharedPreferences("lineSa", MODE_PRIVATE);
		for (Feature f : lineFeatures) {
			int id = Integer.parseInt(f.getAttributeValue("ID").toString());
			isSave[id - 1] = line.getBoolean("id" + (id - 1), false);
			if (isSave[id - 1]) {
				// Trails marked as saved are drawn as 3 px green lines and keep their attributes.
				saveLineLyr.addGraphic(new Graphic(f.getGeometry(),
						new SimpleLineSymbol(Color.GREEN, 3.0f, SimpleLineSymbol.STYLE.SOLID), f.getAttributes()));
			}
		}
	}

	private void addSavePoint(Point p, String name) {
		Map<String, Object> attrs = new HashMap<String, Object>();
		attrs.put("pointName", name);
		savePointLyr.addGraphic(new Graphic(p, savePointSymbol, attrs));
	}

	// 长按地图收藏该点
	private void savePointDialog(final Point p) {
		final EditText nameText = new EditText(this);
		// Proposes the next number after the current count; with 4 favorites the default is
		// "收藏点5".
		nameText.setText("收藏点" + (savePointLyr.getNumberOfGraphics() + 1));
		new AlertDialog.Builder(this).setTitle("收藏该点").setView(nameText)
				.setPositiveButton("保存", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = nameText.getText().toString().trim();
						// An empty name only shows a toast; the dialog still closes and nothing is
						// stored.
						if (name.length() == 0) {
							Toast.makeText(MainActivity.this, "请输入收藏点名称", Toast.LENGTH_SHORT).show();
							return;
						}
						ContentValues values = new ContentValues();
						values.put("lon", p.getX());
						values.put("lat", p.getY());
						values.put("pointName", name);
						// The row is written first, then the graphic is drawn, so the map matches
						// what initFavorites will load next time.
						db.insert("sv_point", null, values);
						addSavePoint(p, name);
						Toast.makeText(MainActivity.this, "已收藏：" + name, Toast.LENGTH_SHORT).show();
					}
				}).setNegativeButton("取消", null).show();
	}

	// 单击地图：普通模式下选中兴趣点，测量模式下添加测量点
	private void singleTap(float x, float y) {
		if (mapMode == MapMode.MEASURE) {
			Point p = mapView.toMapPoint(x, y);
			// The first tap creates the line and its only graphic. Later taps extend the line and
			// update the first graphic ID, which holds because startMeasure clears measureGLyr.
			if (measureLine == null) {
				measureLine = new Polyline();
				measureLine.startPath(p);
				measureGLyr.addGraphic(new Graphic(measureLine,
						new SimpleLineSymbol(Color.RED, 3, SimpleLineSymbol.STYLE.SOLID)));
			} else {
				measureLine.lineTo(p);
				measureGLyr.updateGraphic(measureGLyr.getGraphicIDs()[0], measureLine);
			}
			// The length is recomputed from the whole line after every tap.
			measureText.setText("测量长度：" + Tools.calLength(measureLine));
			return;
		}
		if (mapMode != MapMode.COMMON) {
			return;
		}
		// 所有图层的命中中取离点击处最近的兴趣点
		Feature f = null;
		// Checks each layer's hits within 20 px and keeps the one with the smallest
		// Tools.getDistance value between its screen point and the tap. Example: hits at 5 and 12
		// keep the first.
		double best = Double.MAX_VALUE;
		for (FeatureLayer layer : layerList) {
			long[] ids = layer.getFeatureIDs(x, y, 20);
			for (int i = 0; ids != null && i < ids.length; i++) {
				Feature hit = layer.getFeature(ids[i]);
				double d = Tools.getDistance(mapView.toScreenPoint((Point) hit.getGeometry()), new Point(x, y));
				if (d < best) {
					best = d;
					f = hit;
				}
			}
		}
		if (f == null) {
			return;
		}
		// Only one selection marker is shown at a time.
		graphicsLayer.removeAll();
		graphicsLayer.addGraphic(new Graphic(f.getGeometry(), selectedMarkerSymbol, f.getAttributes()));
		SecondTitleFragment title = new SecondTitleFragment();
		Bundle bundle = new Bundle();
		bundle.putString("name", f.getAttributeValue("NAME").toString());
		bundle.putInt("type", 1);
		title.setArguments(bundle);
		// Added to the back stack so Back brings the main bars back.
		getFragmentManager().beginTransaction().replace(R.id.title_fragment, title)
				.replace(R.id.bottom_fragment, new AttribureFragment()).addToBackStack(null).commit();
		mapMode = MapMode.SEAECH;
	}

	/**
	 * Only onActivityResult calls this, for an OK result from the user screen.
	 */
	private void startMeasure() {
		mapMode = MapMode.MEASURE;
		measureLine = null;
		measureGLyr.removeAll();
		measureText.setText("点击地图添加测量点，返回键结束测量");
		measureText.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		// In measure mode Back only leaves the mode and clears the drawing; the fragment back
		// stack is untouched.
		if (mapMode == MapMode.MEASURE) {
			mapMode = MapMode.COMMON;
			measureGLyr.removeAll();
			measureText.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	// 轨迹记录开关：停止时打开保存界面
	private void trace() {
		// When recording stops and a path exists, the save screen opens; in that branch isTrace
		// and the "on" icon stay as they are.
		if (!isTrace) {
			isTrace = true;
			traceGLyr.removeAll();
			startTrace.setImageResource(R.drawable.trace_on);
			startService(new Intent(this, TraceService.class));
			Toast.makeText(this, "开始记录轨迹", Toast.LENGTH_SHORT).show();
		} else {
			stopService(new Intent(this, TraceService.class));
			if (multipath != null) {
				startActivity(new Intent(this, TraceToSaveActivity.class));
			} else {
				isTrace = false;
				startTrace.setImageResource(R.drawable.trace);
				Toast.makeText(this, "未记录到轨迹", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code with data is handled, but only 1 and 2 change the screen.
		if (requestCode == REQUEST_SEARCH && data != null) {
			Bundle bundle = new Bundle();
			bundle.putString("name", data.getStringExtra("name"));
			if (resultCode == 1) {
				// 选中单个地点
				AttriFragment attriFragment = new AttriFragment();
				// Unlike the result list below, this replacement is not added to the back stack.
				attriFragment.setArguments(bundle);
				getFragmentManager().beginTransaction().replace(R.id.title_fragment, attriFragment)
						.replace(R.id.bottom_fragment, new AttribureFragment()).commit();
				mapMode = MapMode.SEAECH;
			} else if (resultCode == 2) {
				// 搜索结果列表
				SearchResultFragment resultFragment = new SearchResultFragment();
				resultFragment.setArguments(bundle);
				getFragmentManager().beginTransaction().replace(R.id.title_fragment, resultFragment)
						.addToBackStack(null).commit();
			}
		} else if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK) {
			// Single quotes are doubled before the name goes into the where clause: a result A'B
			// becomes NAME = 'A''B'.
			String where = "NAME = '" + data.getStringExtra("result").replace("'", "''") + "'";
			new AsyncQueryTask(this, ServiceUtil.GIS_BASE + MAP_SERVER, where, mapView, graphicsLayer).execute();
		} else if (requestCode == REQUEST_ROUTE_SCAN && resultCode == RESULT_OK) {
			// 扫码结果填入标记为“无”的一端
			String code = data.getStringExtra("result");
			// Example: myName "我的位置", desName "无" and code "X" give a route from "我的位置" to "X".
			Bundle bundle = new Bundle();
			bundle.putString("myName", "无".equals(myName) ? code : myName);
			bundle.putString("desName", "无".equals(desName) ? code : desName);
			// Removes the two newest back-stack entries before pushing a new RoutingFragment with
			// the filled endpoints.
			getFragmentManager().popBackStack();
			getFragmentManager().popBackStack();
			RoutingFragment routingFragment = new RoutingFragment();
			routingFragment.setArguments(bundle);
			getFragmentManager().beginTransaction().replace(R.id.title_fragment, routingFragment)
					.addToBackStack(null).commit();
		} else if (requestCode == REQUEST_USER && resultCode == RESULT_OK) {
			startMeasure();
		}
	}

	/**
	 * Returns the first layer with this exact name in drawing order, or null; base layers carry
	 * the "_on" or "_off" suffix.
	 */
	public static Layer getLyrByName(String name) {
		for (Layer layer : mapView.getLayers()) {
			if (name.equals(layer.getName())) {
				return layer;
			}
		}
		return null;
	}

	/**
	 * Same search, limited to FeatureLayer instances.
	 */
	public static Layer getFeaLyrByName(String name) {
		for (Layer layer : mapView.getLayers()) {
			if (layer instanceof FeatureLayer && name.equals(layer.getName())) {
				return layer;
			}
		}
		return null;
	}

	/**
	 * Shows a toast as well as returning false when there is no active network or it is not
	 * available.
	 */
	public static boolean isNetWorkUse(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connMgr.getActiveNetworkInfo();
		if (info == null || !info.isAvailable()) {
			Toast.makeText(context, "请检查网络是否可用", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
}
