/*
 * Queries a map layer for the feature behind a QR-code lookup and shows it as a selected marker.
 * onPreExecute shows a progress dialog, and doInBackground runs the where-clause query on a worker
 * thread. onPostExecute then replaces the layer's graphics with one marker per feature, centers
 * the map on the first result, dismisses the dialog and shows a toast.
 */
package com.drarevio.tourismapp.analysis;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.Point;
import com.esri.core.map.Feature;
import com.esri.core.map.FeatureResult;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.tasks.query.QueryParameters;
import com.esri.core.tasks.query.QueryTask;
import com.drarevio.tourismapp.R;

import java.util.Iterator;

/**
 * 处理从服务返回的二维码查询结果
 * 
 */
public class AsyncQueryTask extends AsyncTask<String, Void, FeatureResult> {

	private ProgressDialog progress;
	private String whereClause;// 查询字段
	private String queryURL;// 要查询的图层URL

	private Context context;
	private MapView mapView;
	private GraphicsLayer graphicsLayer;// 将查询到的要素存储到此layer中

	public AsyncQueryTask(Context _context, String url, String where,
			MapView map, GraphicsLayer layer) {
		// 初始化
		context = _context;
		queryURL = url;
		whereClause = where;
		mapView = map;// 选中要素后居中处理
		graphicsLayer = layer;

	}

	@Override
	protected FeatureResult doInBackground(String... params) {
		// Stays null when the where clause is null or the query throws, and onPostExecute then
		// reports that no result came back.
		FeatureResult results = null;
		// 如果查询语句存在
		if (whereClause != null) {
			// 创建查询
			QueryParameters qParameters = new QueryParameters();

			qParameters.setReturnGeometry(true);
			qParameters.setWhere(whereClause);

			// 创建查询任务
			QueryTask qTask = new QueryTask(queryURL);

			try {
				results = qTask.execute(qParameters);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return results;
	}

	@Override
	protected void onPreExecute() {
		progress = ProgressDialog.show(context, "", "请稍等，查询正在进行中...");
	}

	@Override
	protected void onPostExecute(FeatureResult results) {
		String resultMessage = "No result comes back";
		// Any non-null result, even one with zero features, clears the layer and reports the
		// position as returned. The map is only recentered when there is a first element.
		if (results != null) {
			// 确定要素数量
			int resultCount = (int) results.featureCount();
			graphicsLayer.removeAll();
			for (Object element : results) {
				// resultCount / 100 is 0 below 100 features, so the bar only moves for large
				// results.
				progress.incrementProgressBy(resultCount / 100);
				if (element instanceof Feature) {
					Feature feature = (Feature) element;

					PictureMarkerSymbol resultSymbol = new PictureMarkerSymbol(
							context.getResources().getDrawable(
									R.drawable.selected));
					int picHeight = resultSymbol.getDrawable()
							.getIntrinsicHeight();
					// Shifts the marker by half its intrinsic height, so an icon 48 pixels tall
					// moves by 24.
					resultSymbol.setOffsetY(picHeight / 2);
					Graphic graphic = new Graphic(feature.getGeometry(),
							resultSymbol, feature.getAttributes());
					graphicsLayer.addGraphic(graphic);
				}
			}
			Iterator<Object> iterator = results.iterator();
			if (iterator.hasNext()) {
				// A fresh iterator restarts at the first result. The casts need that element to be
				// a Feature with point geometry.
				Feature firstFeature = (Feature) iterator.next();

				// 地图居中到第一个要素
				mapView.centerAt((Point) firstFeature.getGeometry(), true);
			}
			resultMessage = "该二维码位置已返回";
		}

		// The dialog is dismissed on both outcomes, which relies on onPreExecute having created
		// it.
		progress.dismiss();// 销毁视图
		Toast.makeText(context, resultMessage, Toast.LENGTH_LONG).show();

	}
}
