/*
 * Loads points of interest and adds them, as icons and name labels, to MainActivity's array of POI
 * graphics layers. Each feature's numeric layer attribute picks the layer it goes to. With
 * isNetwork set, doInBackground queries the service URL passed to execute, and onPostExecute draws
 * the returned features. Otherwise it queries MainActivity's local feature layer with a callback
 * that does the drawing itself, and doInBackground returns null so onPostExecute draws nothing.
 * Each path indexes the layer array by the attribute value minus one, so the array must have a
 * slot for every value that occurs.
 */
package com.drarevio.tourismapp.analysis;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.core.map.CallbackListener;
import com.esri.core.map.Feature;
import com.esri.core.map.FeatureResult;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.TextSymbol;
import com.esri.core.table.FeatureTable;
import com.esri.core.tasks.query.QueryParameters;
import com.esri.core.tasks.query.QueryTask;
import com.drarevio.tourismapp.MainActivity;
import com.drarevio.tourismapp.R;

import java.util.Iterator;

public class PoiShowLayer extends AsyncTask<String, Void, FeatureResult> {

	private String whereClause;// 查询的条件语句
	private GraphicsLayer[] graphicsLayers;
	private Context context;
	private MapView mapView;
	private boolean isNetwork;

	public PoiShowLayer(Context _context, String whereClause, MapView map,
			Boolean _isNetwork) {
		// 初始化
		this.context = _context;
		this.whereClause = whereClause;
		this.mapView = map;
		this.isNetwork = _isNetwork;
		// onPostExecute draws into the array held at construction, while the local callback reads
		// MainActivity.poiGraphicLayer again when it runs.
		this.graphicsLayers = MainActivity.poiGraphicLayer;
	}

	@Override
	protected FeatureResult doInBackground(String... url) {
		FeatureResult results = null;
		if (whereClause != null) {
			// The remote path needs the service URL as the first execute argument.
			if (isNetwork) {
				// Create Query Paramters
				QueryParameters qParameters = new QueryParameters();

				qParameters.setReturnGeometry(true);
				qParameters.setWhere(whereClause);
				// 输出全部
				String[] outFields = { "*" };
				qParameters.setOutFields(outFields);

				// 创建查询任务
				QueryTask qTask = new QueryTask(url[0]);

				try {
					results = qTask.execute(qParameters);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				QueryParameters query = new QueryParameters();
				query.setOutFields(new String[] { "*" });
				// The local query ignores whereClause and takes every feature whose layer
				// attribute is above zero.
				query.setWhere("layer>0");
				FeatureTable poiFeatureTable = MainActivity.localFeatureLayer
						.getFeatureTable();
				// Results arrive through the callback and are never assigned to results, which
				// stays null on this path.
				poiFeatureTable.queryFeatures(query,
						new CallbackListener<FeatureResult>() {

							// Query errors are dropped, and nothing is drawn for them.
							@Override
							public void onError(Throwable e) {

							}

							@Override
							public void onCallback(FeatureResult results) {
								Iterator<Object> iterator = results.iterator();
								while (iterator.hasNext()) {
									Feature feature = (Feature) iterator
											.next();
									Object object = feature
											.getAttributeValue("layer");
									// The layer attribute must parse as an integer and the name
									// attribute must be non-null, or the callback throws.
									int layer = Integer.parseInt(object
											.toString());
									PictureMarkerSymbol resultSymbol = new PictureMarkerSymbol(
											PoiShowLayer.this.context
													.getResources()
													.getDrawable(
															R.drawable.tutu));

									Graphic graphic = new Graphic(feature
											.getGeometry(), resultSymbol,
											feature.getAttributes());
									// 显示文字标记
									String name = feature.getAttributeValue(
											"name").toString();
									// 展示文字大于5个字符则换行
									if (name.length() > 5) {
										// Names longer than five characters break after the fifth,
										// so an eight-character name becomes five characters, a
										// line break, then three.
										String str_top = name.substring(0, 5);
										String str_bottom = name
												.substring(5, name.length());
										name = str_top + "\r\n" + str_bottom;
									}
									// densityDpi / 160 is integer division done before the float
									// conversion. At 480 dpi the factor is 3 and textSize is
									// (int)(12.5) = 12; at 240 dpi the factor is 1 and textSize is
									// 4.
									float scalefactor = PoiShowLayer.this.context
											.getResources()
											.getDisplayMetrics().densityDpi / 160;
									int textSize = (int) (4 * scalefactor + 0.5f);
									TextSymbol nameLabel = new TextSymbol(
											textSize, name, Color.WHITE);
									nameLabel
											.setFontFamily("DroidSansFallback.ttf");
									// The white label is shifted horizontally by half the marker
									// icon's height.
									float offs = resultSymbol.getDrawable()
											.getIntrinsicHeight() / 2;

									// 文字与点的偏移距离
									nameLabel.setOffsetX((int) offs);
									// 中心点调整
									if (name.length() < 5) {
										// This check runs after the split: names under five
										// characters move by half the text size, while
										// five-character and split names move by the full text
										// size.
										nameLabel.setOffsetY(-textSize / 2);
									} else {
										nameLabel.setOffsetY(-textSize);

									}
									// 文字标记
									Graphic resultText = new Graphic(feature
											.getGeometry(), nameLabel,
											feature.getAttributes());
									// 黄色文字标记
									TextSymbol yellowLabel = new TextSymbol(
											textSize, name, Color.YELLOW);
									yellowLabel
											.setFontFamily("DroidSansFallback.ttf");
									Graphic resultText1 = new Graphic(feature
											.getGeometry(), yellowLabel,
											feature.getAttributes());
									// Layer values 1 and 2 get only the yellow name text. Other
									// values get the icon and the white label in
									// poiGraphicLayer[layer - 1].
									if (layer == 2 || layer == 1) {
										// 只添加文字

										MainActivity.poiGraphicLayer[layer - 1]
												.addGraphic(resultText1);

									} else {
										// 添加点
										MainActivity.poiGraphicLayer[layer - 1]
												.addGraphic(graphic);

										// 添加标记
										MainActivity.poiGraphicLayer[layer - 1]
												.addGraphic(resultText);

									}

								}

							}
						});
			}
		}
		return results;
	}

	@Override
	protected void onPostExecute(FeatureResult results) {
		// Only the remote path reaches here with results. Features with layer 1 to 6 go to
		// graphicsLayers[0] to [5] with a fixed size-10 label, and any other value adds nothing.
		if (results != null) {
			// 确定要素数量
			int resultCount = (int) results.featureCount();

			// 遍历要素，并用点样式展示
			for (Object element : results) {
				// 实际要素对象
				if (element instanceof Feature) {
					Feature feature = (Feature) element;
					Object object = feature.getAttributeValue("layer");
					int layer = Integer.parseInt(object.toString());
					PictureMarkerSymbol resultSymbol = new PictureMarkerSymbol(
							context.getResources().getDrawable(
									R.drawable.code_item));
					Graphic graphic = new Graphic(feature.getGeometry(),
							resultSymbol, feature.getAttributes());
					TextSymbol nameLabel = new TextSymbol(10, feature
							.getAttributeValue("name").toString(), Color.WHITE);
					nameLabel.setFontFamily("DroidSansFallback.ttc");
					Graphic resultText = new Graphic(feature.getGeometry(),
							nameLabel, feature.getAttributes());
					if (layer == 1) {
						graphicsLayers[0].addGraphic(graphic);
						graphicsLayers[0].addGraphic(resultText);
					}
					if (layer == 2) {
						graphicsLayers[1].addGraphic(graphic);
						graphicsLayers[1].addGraphic(resultText);
					}
					if (layer == 3) {
						graphicsLayers[2].addGraphic(graphic);
						graphicsLayers[2].addGraphic(resultText);
					}
					if (layer == 4) {
						graphicsLayers[3].addGraphic(graphic);
						graphicsLayers[3].addGraphic(resultText);
					}
					if (layer == 5) {
						graphicsLayers[4].addGraphic(graphic);
						graphicsLayers[4].addGraphic(resultText);
					}
					if (layer == 6) {
						graphicsLayers[5].addGraphic(graphic);
						graphicsLayers[5].addGraphic(resultText);
					}

				}
			}
		}
	}

	public void searchResult(FeatureTable queryTable) {
		QueryParameters query = new QueryParameters();
		query.setOutFields(new String[] { "*" });
		query.setWhere("layer>0");
		queryTable.queryFeatures(query, new CallbackListener<FeatureResult>() {

			@Override
			public void onError(Throwable throwable) {

			}

			@Override
			public void onCallback(FeatureResult objects) {
				Iterator<Object> iterator = objects.iterator();
				while (iterator.hasNext()) {
					Feature feature = (Feature) iterator.next();

				}

			}
		});
	}

}
