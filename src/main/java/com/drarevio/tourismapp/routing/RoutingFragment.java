/*
 * Lets the user pick a start and an end by name, resolves both to map points, solves a walking
 * route on a background thread, then shows the route. The search click calls getRoutingPoint,
 * which sets startPoint and endPoint only when both ends resolve. A worker thread then fills
 * routeResult and posts mUpdateResults through mHandler, so updateUI runs on the handler's thread.
 * updateUI either offers external Baidu navigation when no route came back, or draws one graphic
 * per direction and swaps in the title and bottom fragments. The two name views and the fragment
 * arguments carry the chosen names to and from RoutingSelectFragment.
 */
package com.drarevio.tourismapp.routing;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.esri.android.map.GraphicsLayer;
import com.esri.core.geometry.Point;
import com.esri.core.map.Feature;
import com.esri.core.map.Graphic;
import com.esri.core.tasks.na.NAFeaturesAsFeature;
import com.esri.core.tasks.na.Route;
import com.esri.core.tasks.na.RouteDirection;
import com.esri.core.tasks.na.RouteParameters;
import com.esri.core.tasks.na.RouteResult;
import com.esri.core.tasks.na.StopGraphic;
import com.drarevio.tourismapp.Define.Define;
import com.drarevio.tourismapp.MainActivity;
import com.drarevio.tourismapp.R;
import com.drarevio.tourismapp.analysis.Tools;
import com.drarevio.tourismapp.control.GetFeatureList;
import com.drarevio.tourismapp.fragment.SecondBottomFragment;
import com.drarevio.tourismapp.fragment.ThirdTitleFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 显示路线规划的界面
 */
public class RoutingFragment extends Fragment implements View.OnClickListener {
	public TextView myLot;
	public TextView desLot;

	public Point startPoint;
	public Point endPoint;

	/**
	 * Written by the worker thread in onClick and read by updateUI after the post; null means the
	 * solve threw.
	 */
	RouteResult routeResult;
	/**
	 * Bound to the looper of the thread that constructs the fragment, so posts from the worker
	 * thread run updateUI there.
	 */
	Handler mHandler = new Handler();
	/**
	 * Shown in onClick before the worker starts and dismissed first thing in updateUI, so updateUI
	 * must only run after a search has shown it.
	 */
	ProgressDialog dialog;
	Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateUI();
		}
	};

	public void updateUI() {
		dialog.dismiss();
		// A null result means the solve failed, so instead of drawing anything the user is offered
		// Baidu navigation between the same two points.
		if (routeResult == null) {
			// 显示对话框
			new AlertDialog.Builder(getActivity())
					.setTitle("启动外部导航")
					.setMessage("您未在本软件导航范围内，是否启动外部导航至登山入口")
					.setPositiveButton("启动",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									try {
										// The Esri point keeps longitude in x and latitude in y,
										// so the values are swapped into LatLng's latitude-first
										// order.
										double mLat1 = startPoint.getY();// 纬度
										double mLon1 = startPoint.getX();// 经度
										LatLng pt1 = new LatLng(mLat1, mLon1);

										double mLat2 = endPoint.getY();// 纬度
										double mLon2 = endPoint.getX();// 经度
										LatLng pt2 = new LatLng(mLat2, mLon2);
										// 构建 导航参数
										NaviParaOption para = new NaviParaOption()
												.startPoint(pt1).endPoint(pt2)
												.startName(myLot.getText().toString())
												.endName(desLot.getText().toString());
										// The exception for a Baidu Map app without navigation
										// support is caught apart from other failures and told to
										// the user. Those other failures, such as unset points,
										// fall through to the outer catch and are only logged.
										try {
											BaiduMapNavigation.openBaiduMapNavi(
													para, getActivity());
										} catch (BaiduMapAppNotSupportNaviException e) {
											e.printStackTrace();
											Toast.makeText(getActivity(), "当前百度地图不支持导航",
													Toast.LENGTH_SHORT).show();
										}
									} catch (Exception e) {
										Log.e("Error", e.toString());
									}
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).show();
		} else {
			// Each successful search adds a fresh layer named routingGLyr, inserted at index
			// length-2 so the two topmost existing layers stay above the route.
			GraphicsLayer routingGLyr = new GraphicsLayer();
			routingGLyr.setName("routingGLyr");
			// Adds the route graphics layer to the map
			MainActivity.mapView.addLayer(routingGLyr, MainActivity.mapView
					.getLayers().length - 2);

			// Only the first route of the result is used.
			Route curRoute = routeResult.getRoutes().get(0);

			ArrayList<String> directions = new ArrayList<String>();
			// Directions map to graphics by position: the first becomes a start-marker point, the
			// last an end-marker point, and each middle one a line using its own geometry. For
			// three directions, j=0 and j=2 give points and j=1 gives a line; with a single
			// direction only the start branch runs.
			for (int j = 0; j < curRoute.getRoutingDirections().size(); j++) {
				RouteDirection rd = curRoute.getRoutingDirections().get(j);
				HashMap<String, Object> attribs = new HashMap<String, Object>();
				Graphic routeGc = null;
				attribs.put("id", j);
				// The solver's own text for the first step is ignored and replaced by a sentence
				// naming the start view's text.
				if (j == 0) {
					attribs.put("text",
							String.format("从起点%s出发按图上指示方向进入规划路线",
									myLot.getText()));
					attribs.put("type", "Point");
					routeGc = new Graphic(startPoint, Define.startPms, attribs);
					directions.add(String.format("从起点%s出发按图上指示方向进入规划路线",
							myLot.getText()));
				} else if (j == curRoute.getRoutingDirections().size() - 1) {
					// The text up to the word Location is kept and the destination name appended;
					// for a text such as "Finish at Location 2", index is 10 and useText is
					// "Finish at ".
					String text = rd.getText();
					int index = text.indexOf("Location");
					String useText = text.substring(0, index);
					attribs.put("text", useText + desLot.getText());
					attribs.put("type", "Point");
					routeGc = new Graphic(endPoint, Define.endPms, attribs);
					directions.add(useText + desLot.getText());
				} else {
					// Middle steps append the length with one decimal, so a length of 12.34 is
					// written as 12.3 before 米.
					attribs.put("text",
							String.format("%s步行%.1f米", rd.getText(),
									rd.getLength()));
					attribs.put("type", "Line");
					routeGc = new Graphic(rd.getGeometry(),
							SecondBottomFragment.routeSymbol(), attribs);
					directions.add(String.format("%s步行%.1f米", rd.getText(),
							rd.getLength()));
				}
				routingGLyr.addGraphic(routeGc);
			}
			// Zooms the map to the whole route geometry with a padding value of 200.
			MainActivity.mapView.setExtent(curRoute.getRouteGraphic()
					.getGeometry(), 200);

			// 在左上角添加导航状态的Fragment
			ThirdTitleFragment titleFragment = new ThirdTitleFragment();
			// 在下方添加导航信息的Fragment
			SecondBottomFragment bottomFragment = new SecondBottomFragment();
			// The bottom fragment gets the full result object, while both fragments share the same
			// argument bundle.
			bottomFragment.setRouteResult(routeResult);

			Bundle tBundle = new Bundle();
			tBundle.putInt("typeUse", 1); // 步行模式
			tBundle.putString("myName", myLot.getText().toString());// 开始点名称
			tBundle.putString("desName", desLot.getText().toString());// 结束点名称
			// Kilometres times 1000 gives metres; 1.25 km is stored as 1250.0.
			tBundle.putDouble("road_length", curRoute.getTotalKilometers()*1000); // 路线长度
			tBundle.putStringArrayList("directs", directions);
			// The shared map mode is switched to the routing state before the new fragments are
			// committed.
			MainActivity.mapMode = MainActivity.MapMode.ROATING;
			titleFragment.setArguments(tBundle);
			bottomFragment.setArguments(tBundle);

			// Both slots are replaced in one back-stack transaction, so one back press restores
			// the previous title and bottom views together.
			getActivity().getFragmentManager().beginTransaction()
					.replace(R.id.title_fragment, titleFragment)
					.replace(R.id.bottom_fragment, bottomFragment, "NaviFragment")
					.addToBackStack(null).commit();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			final Bundle savedInstanceState) {

		// The Baidu SDK is initialized with the application context each time the view is built,
		// before updateUI can open Baidu navigation.
		SDKInitializer.initialize(getActivity().getApplicationContext());
		View rootView = inflater
				.inflate(R.layout.routing_layout, container, false);
		// 回退
		ImageView back = (ImageView) rootView.findViewById(R.id.routing_backId);
		back.setOnClickListener(this);

		// 搜索路线
		TextView searchBtn = (TextView) rootView.findViewById(R.id.search_route);
		searchBtn.setOnClickListener(this);

		// 反转起点与终点的内容
		ImageView revertBtn = (ImageView) rootView
				.findViewById(R.id.revert_lot_des);
		revertBtn.setOnClickListener(this);

		// 我的位置
		myLot = (TextView) rootView.findViewById(R.id.route_my_lot);
		myLot.setOnClickListener(this);

		// 终点
		desLot = (TextView) rootView.findViewById(R.id.route_des_lot);
		desLot.setOnClickListener(this);

		// getArguments must be non-null; names passed in, or written back by the swap button,
		// prefill the two views, and a missing key leaves the layout's text.
		String desName = getArguments().getString("desName");
		String myName = getArguments().getString("myName");

		if (desName != null) {
			desLot.setText(desName);
		}
		if (myName != null) {
			myLot.setText(myName);
		}
		return rootView;
	}

	/**
	 * 路线导航起始点和终点的设置
	 * 
	 * @param startName
	 * @param endName
	 * @return
	 */
	public boolean getRoutingPoint(String startName, String endName) {
		// Each end is resolved from its text: 我的位置 uses the current location from Tools, 地图指定位置
		// uses the point stored on MainActivity, and any other text queries a feature whose NAME
		// equals it. The fields are overwritten only when both ends resolve, so a failed lookup
		// keeps the previous points.
		boolean find = false;
		Point startResult = null;
		Point endResult = null;
		if (startName.equals("我的位置")) {
			//使用当前位置
			startResult = Tools.getPoint();
			if (startResult == null) {
				Toast.makeText(getActivity(), "无法获取当前位置点，请打开GPS试试",
						Toast.LENGTH_SHORT).show();
			}
		} else if (startName.equals("地图指定位置")) {
			//使用地图上指定的位置点
			startResult = MainActivity.startPoint;
		} else {
			// 单引号转义，避免名称破坏查询条件
			String startQuery = "NAME = '" + startName.replace("'", "''") + "'";
			Feature startFeature = GetFeatureList.getFeature(startQuery);
			if (startFeature != null) {
				// The geometry is cast to Point, so a matching feature with another geometry type
				// throws here.
				startResult = (Point) startFeature.getGeometry();
			}
		}

		if (endName.equals("我的位置")) {
			endResult = Tools.getPoint();
			if (endResult == null) {
				Toast.makeText(getActivity(), "无法获取当前位置点，请打开GPS试试",
						Toast.LENGTH_SHORT).show();
			}
		} else if (endName.equals("地图指定位置")) {
			endResult = MainActivity.endPoint;
		} else {
			String endQuery = "NAME = '" + endName.replace("'", "''") + "'";
			Feature endFeature = GetFeatureList.getFeature(endQuery);
			if (endFeature != null) {
				endResult = (Point) endFeature.getGeometry();
			}
		}
		// 判断能否合法的获取到路线
		if (startResult != null && endResult != null) {
			find = true;
			startPoint = startResult;
			endPoint = endResult;
		} else {
			// When a location lookup failed, this toast follows the GPS toast, so two messages
			// appear.
			Toast.makeText(getActivity(),
					"请检查起始点和终点是否正确",
					Toast.LENGTH_SHORT).show();
		}
		return find;
	}

	@Override
	public void onClick(final View v) {

		switch (v.getId()) {
		case R.id.routing_backId:// 回退
			getActivity().getFragmentManager().popBackStack();
			break;
		case R.id.search_route: // 执行查询
			String startString = myLot.getText().toString();
			String endString = desLot.getText().toString();
			// 检查起始点和终点的正确性
			if (startString != null && endString != null) {
				if (getRoutingPoint(startString, endString)) {
					// The indeterminate dialog cannot be cancelled by the user and stays up until
					// updateUI dismisses it.
					dialog = ProgressDialog.show(getActivity(), "路线规划",
							"正在生成路线...请稍候", true);
					Thread thread = new Thread() {
						@Override
						public void run() {
							try {
								// Starts from the route task's default parameters and replaces
								// only the stops, start first and end second.
								RouteParameters rp = MainActivity.routeTask
										.retrieveDefaultRouteTaskParameters();
								NAFeaturesAsFeature rfaf = new NAFeaturesAsFeature();
								StopGraphic point1 = new StopGraphic(startPoint);
								StopGraphic point2 = new StopGraphic(endPoint);
								rfaf.setFeatures(new Graphic[] { point1, point2 });
								rfaf.setCompressedRequest(true);
								rp.setStops(rfaf);

								// Solves the route and retrieves result from
								// server
								routeResult = MainActivity.routeTask.solve(rp);
								// Success and failure post the same runnable, so updateUI runs on
								// both paths and decides from routeResult.
								mHandler.post(mUpdateResults);
							} catch (Exception e) {
								e.printStackTrace();
								// Clearing the field makes updateUI take the external-navigation
								// branch rather than drawing a route left from an earlier search.
								routeResult = null;
								mHandler.post(mUpdateResults);
							}
						}
					};
					// 开始计算;
					thread.start();
				}
			}
			break;
			// 我的位置的选择
		case R.id.route_my_lot:
			// The selector replaces the title slot and receives type 0 plus both current names.
			Bundle bundle = new Bundle();
			// type=0代表我的位置发生变化
			bundle.putInt("type", 0);
			// 原来的起始点名称
			bundle.putString("myName", myLot.getText().toString());
			// 原来的终点名称
			bundle.putString("desName", desLot.getText().toString());
			RoutingSelectFragment routingSelectFragment = new RoutingSelectFragment();
			routingSelectFragment.setArguments(bundle);
			getActivity().getFragmentManager().beginTransaction()
					.replace(R.id.title_fragment, routingSelectFragment)
					.addToBackStack(null).commit();
			break;
		// 终点的选择
		case R.id.route_des_lot:
			Bundle bundle2 = new Bundle();
			// type=1代表终点发生变化
			bundle2.putInt("type", 1);
			bundle2.putString("myName", myLot.getText().toString());
			bundle2.putString("desName", desLot.getText().toString());
			RoutingSelectFragment routingSelectFragment2 = new RoutingSelectFragment();
			routingSelectFragment2.setArguments(bundle2);
			getActivity().getFragmentManager().beginTransaction()
					.replace(R.id.title_fragment, routingSelectFragment2)
					.addToBackStack(null).commit();
			break;
		case R.id.revert_lot_des:
			// 起点和终点的内容互换
			String temp = myLot.getText().toString();
			myLot.setText(desLot.getText().toString());
			desLot.setText(temp);
			// 地图指定的点随两端一起互换，参数也记下互换后的名称
			Point tempPoint = MainActivity.startPoint;
			MainActivity.startPoint = MainActivity.endPoint;
			MainActivity.endPoint = tempPoint;
			// Writing the swapped names into the arguments makes onCreateView prefill them in
			// swapped order when the view is rebuilt, such as on return from the back stack.
			getArguments().putString("myName", myLot.getText().toString());
			getArguments().putString("desName", desLot.getText().toString());
			break;
		default:
			break;
		}
	}
}
