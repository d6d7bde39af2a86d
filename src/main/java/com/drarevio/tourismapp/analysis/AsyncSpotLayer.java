/*
 * Queries a map layer for point features and marks each one on a graphics layer with one of the
 * ten SPOT_RES icons, chosen by its position in the result. onPreExecute shows a progress dialog
 * on the UI thread, and doInBackground runs the where-clause query on a worker thread.
 * onPostExecute then clears the layer, adds one offset picture marker per feature and dismisses
 * the dialog. A skipped or failed query leaves the layer untouched.
 */
package com.drarevio.tourismapp.analysis;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.esri.android.map.GraphicsLayer;
import com.esri.core.map.Feature;
import com.esri.core.map.FeatureResult;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.tasks.query.QueryParameters;
import com.esri.core.tasks.query.QueryTask;
import com.drarevio.tourismapp.R;

/**
 * 查询出点要素并在地图中显示
 * 
 */
public class AsyncSpotLayer extends AsyncTask<String, Void, FeatureResult> {

	private String whereClause;// 查询的条件语句
	private String queryURL;// 要查询的Layer的URL
	private GraphicsLayer graphicsLayer;// 要存要素的Layer
	private ProgressDialog progress;// 进度条
	private Context context;
	/**
	 * Ten marker icons. The first feature gets the first icon, the last feature gets the last, and
	 * the ones between use their own position, up to the last icon.
	 */
	public final static int[] SPOT_RES = { R.drawable.map_icon_marka,
			R.drawable.map_icon_markb, R.drawable.map_icon_markc,
			R.drawable.map_icon_markd, R.drawable.map_icon_marke,
			R.drawable.map_icon_markf, R.drawable.map_icon_markg,
			R.drawable.map_icon_markh, R.drawable.map_icon_marki,
			R.drawable.map_icon_markj };

	public AsyncSpotLayer(GraphicsLayer layer, String query, String URL,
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

		// With no where clause there is no query. A query exception is printed and also yields
		// null.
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

		// Null results keep the previous graphics, and the dialog is still dismissed below.
		if (results != null) {
			graphicsLayer.removeAll();

			// 遍历要素，并用点样式展示
			int index = 0;
			int resultCount = (int) results.featureCount();
			for (Object element : results) {
				// With integer division the step is 0 for fewer than 100 features.
				progress.incrementProgressBy(resultCount / 100);
				// 实际要素对象
				if (element instanceof Feature) {
					Feature feature = (Feature) element;
					Graphic graphic = null;
					// The index 0 check comes first, so a single-feature result gets the first
					// icon even though that feature is also the last.
					if (index == 0) {
						PictureMarkerSymbol resultSymbol = new PictureMarkerSymbol(
								context.getResources().getDrawable(
										SPOT_RES[0]));
						int picHeight = resultSymbol.getDrawable()
								.getIntrinsicHeight();
						// Each marker is shifted by half its icon height, for example 32 for a
						// 64-pixel icon.
						resultSymbol.setOffsetY(picHeight / 2);
						graphic = new Graphic(feature.getGeometry(),
								resultSymbol, feature.getAttributes());
					} else if (index == results.featureCount() - 1) {
						// 最后一个要素使用最后一个图标
						PictureMarkerSymbol resultSymbol = new PictureMarkerSymbol(
								context.getResources().getDrawable(
										SPOT_RES[SPOT_RES.length - 1]));
						int picHeight = resultSymbol.getDrawable()
								.getIntrinsicHeight();
						resultSymbol.setOffsetY(picHeight / 2);
						graphic = new Graphic(feature.getGeometry(),
								resultSymbol, feature.getAttributes());
					} else {
						// Middle features use their own index capped at 9. With 15 features, index
						// 4 gets the fifth icon, indexes 9 through 13 all get the tenth, and so
						// does the last, index 14.
						PictureMarkerSymbol resultSymbol = new PictureMarkerSymbol(
								context.getResources().getDrawable(
										SPOT_RES[Math.min(index, SPOT_RES.length - 1)]));
						int picHeight = resultSymbol.getDrawable()
								.getIntrinsicHeight();
						resultSymbol.setOffsetY(picHeight / 2);
						graphic = new Graphic(feature.getGeometry(),
								resultSymbol, feature.getAttributes());
					}
					graphicsLayer.addGraphic(graphic);
					index++;
				}
			}
		}
		progress.dismiss();
	}
}
