/*
 * Runs an attribute query against a map service layer off the UI thread and redraws the results
 * into a graphics layer. AsyncTask calls onPreExecute on the UI thread to show a progress dialog.
 * It then calls doInBackground on a worker thread to run the query. Finally it calls onPostExecute
 * back on the UI thread, which clears the layer, adds point features as icons and polylines in
 * rotating colors, and dismisses the dialog. The execute arguments are ignored; the where clause
 * and URL come from the constructor.
 */
package com.drarevio.tourismapp.analysis;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;

import com.esri.android.map.GraphicsLayer;
import com.esri.core.geometry.Geometry;
import com.esri.core.map.Feature;
import com.esri.core.map.FeatureResult;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.tasks.query.QueryParameters;
import com.esri.core.tasks.query.QueryTask;
import com.drarevio.tourismapp.R;

/**
 * 地图中查询结果展示
 * 
 */
public class AsyncQueryLayer extends
		AsyncTask<String, Void, FeatureResult> {

	private String whereClause;// 查询的条件语句
	private String queryURL;// 要查询的Layer的URL
	private GraphicsLayer graphicsLayer;// 要存储要素的Layer
	private ProgressDialog progress;// 进度条
	private Context context;
	/**
	 * Polyline colors cycle through these six in order, so the seventh line reuses red.
	 */
	private static final int[] COLOR_SELECTOR = { Color.RED, Color.BLUE,
		Color.GREEN, Color.YELLOW, Color.CYAN, Color.MAGENTA };

	public AsyncQueryLayer(GraphicsLayer layer, String query, String URL,
			Context _context) {
		// 初始化
		graphicsLayer = layer;
		whereClause = query;
		queryURL = URL;
		context = _context;
	}

	@Override
	protected void onPreExecute() {
		progress = ProgressDialog.show(context, "",
				"请稍等，数据准备中...");
	}

	@Override
	protected FeatureResult doInBackground(String... params) {
		FeatureResult results = null;

		// A null where clause skips the query and yields null. So does any exception from execute,
		// which is only printed.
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
	protected void onPostExecute(FeatureResult results) {

		// On null results the layer keeps its old graphics, and only the dialog is dismissed.
		if (results != null) {
			graphicsLayer.removeAll();
			// 确定要素数量
			int resultCount = (int) results.featureCount();

			// 遍历要素，点用图标、线用颜色展示
			int index = 0;
			for (Object element : results) {
				// This is integer division: with fewer than 100 features, say 42, the step is 0
				// and the bar does not advance.
				progress.incrementProgressBy(resultCount / 100);
				// 实际要素对象
				if (element instanceof Feature) {
					// Geometries other than points and polylines are not drawn.
					Feature feature = (Feature) element;

					// 获取点的表现
					if (feature.getGeometry().getType() == Geometry.Type.POINT) {
						PictureMarkerSymbol resultSymbol = new PictureMarkerSymbol(
								context.getResources().getDrawable(
										R.drawable.code_item));
						Graphic graphic = new Graphic(feature.getGeometry(),
								resultSymbol, feature.getAttributes());
						// 添加要素到layer中
						graphicsLayer.addGraphic(graphic);
					}

					else if (feature.getGeometry().getType() == Geometry.Type.POLYLINE) {
						// 颜色循环使用
						SimpleLineSymbol sls = new SimpleLineSymbol(
								COLOR_SELECTOR[index % COLOR_SELECTOR.length], 3,
								SimpleLineSymbol.STYLE.SOLID);
						Graphic lgc = new Graphic(feature.getGeometry(), sls,
								feature.getAttributes());

						// 添加要素到layer中
						graphicsLayer.addGraphic(lgc);
						// index counts only polylines, so points between them do not shift the
						// color sequence.
						index++;
					}

				}
			}
		}
		progress.dismiss();
	}
}
