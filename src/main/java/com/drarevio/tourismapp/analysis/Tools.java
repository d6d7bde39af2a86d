/*
 * Static helpers for geometry, distance-ranked lists and date text used across the map screens.
 * The projection and length helpers read the spatial reference from MainActivity.mapView, and
 * getPoint reads MainActivity.myLocation, so those must be set before these helpers give results.
 */
package com.drarevio.tourismapp.analysis;

import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;
import com.esri.core.geometry.SpatialReference;
import com.drarevio.tourismapp.MainActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 工具类
 */
public class Tools {
	// 获取两点距离
	public static double getDistance(Point mapPoint1, Point mapPoint2) {

		// Straight-line distance in map units, with no projection. (0,0) to (3,4) gives 5, and a
		// null point gives 0.
		double disTemp = 0;
		if (mapPoint1 != null && mapPoint2 != null) {
			double x_delta = mapPoint1.getX() - mapPoint2.getX();
			double y_delta = mapPoint1.getY() - mapPoint2.getY();

			disTemp = Math.sqrt(x_delta * x_delta + y_delta * y_delta);
		}

		return disTemp;

	}

	// 将地图坐标投影到3395坐标系
	public static Point convertProject(Point point) {
		if (point != null) {
			// Projects from the map's spatial reference into WKID 3395 (World Mercator). A null
			// point is returned as is.
			Point myPoint = (Point) GeometryEngine.project(point,
					MainActivity.mapView.getSpatialReference(),
					SpatialReference.create(3395));
			return myPoint;
		} else {
			return point;
		}
	}

	// 由当前定位生成经纬度点
	public static Point getPoint() {
		Point p = null;
		if (MainActivity.myLocation != null) {
			// x is longitude and y is latitude. The result is null while MainActivity.myLocation
			// is unset.
			p = new Point(MainActivity.myLocation.getLongitude(),
					MainActivity.myLocation.getLatitude());
		}
		return p;
	}

	// 列表按距离排序
	public static List<Map<String, Object>> SortList(
			List<Map<String, Object>> list) {
		Map<String, Object> temp;
		// Swap sort, ascending on the Double under "dis", done in place, so the returned list is
		// the argument itself. Each entry needs a non-null Double under that key.
		for (int i = 0; i < list.size(); i++) {
			for (int j = i + 1; j < list.size(); j++) {
				if ((Double) list.get(j).get("dis") < (Double) list.get(i).get(
						"dis")) {
					temp = list.get(i);
					list.set(i, list.get(j));
					list.set(j, temp);
				}
			}
		}
		return list;
	}

	// 实际线要素距离计算
	public static String calLength(Polyline polyline) {
		String distance = "";
		try {
			// The length is measured after projecting into 3395, whose units are meters, then
			// divided by 1000, so 12345 becomes "12.3公里".
			polyline = (Polyline) GeometryEngine.project(polyline,
					MainActivity.mapView.getSpatialReference(),
					SpatialReference.create(3395));
			double temp = polyline.calculateLength2D() / 1000;
			distance = String.format("%.1f", temp) + "公里";
		} catch (Exception e) {
			// Any failure, such as the cast or a missing map view, yields an empty string.
			distance = "";
		}
		return distance;
	}

	public static double calLengthDou(Polyline polyline) {
		double distance = 0;
		try {
			polyline = (Polyline) GeometryEngine.project(polyline,
					MainActivity.mapView.getSpatialReference(),
					SpatialReference.create(3395));
			// Uses the same projection and kilometre value as calLength, without rounding, and
			// gives 0 on any failure.
			distance = polyline.calculateLength2D() / 1000;
		} catch (Exception e) {
		}
		return distance;
	}

	// 时间格式化
	public static String DateToStr(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String str = format.format(date);
		return str;
	}

	// 时间格式化2
	public static Date StrToDate(String str) {
		// Uses the same pattern as DateToStr. An unparsable string prints a stack trace and
		// returns null.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = format.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

}
