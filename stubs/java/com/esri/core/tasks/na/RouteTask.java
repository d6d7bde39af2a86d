// Stands in for the ArcGIS Runtime for Android 10.2 API, written from its callers.
package com.esri.core.tasks.na;

import com.esri.core.geodatabase.Geodatabase;
import com.esri.core.geodatabase.GeodatabaseFeatureTable;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;
import com.esri.core.map.Graphic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * A local route solver over the polylines of a network table (geographic degrees): vertices are
 * nodes, consecutive vertices are edges weighted by their length in metres on the WGS84 ellipsoid;
 * stops snap onto the nearest edge (300 m at most) and Dijkstra finds the shortest path.
 */
public class RouteTask {
	/**
	 * Unlike ArcGIS, which solves on the named network dataset with its own impedances and
	 * restrictions, this stub builds its graph from the geodatabase table with that name. Each
	 * pair of consecutive polyline vertices becomes a two-way edge weighted by its ellipsoidal
	 * length, and vertices that round to the same 1e-7 degree grid cell share a node.
	 */
	private static final double A = 6378137, F = 1 / 298.257223563, E2 = F * (2 - F), MAX_SNAP = 300, TURN = 20;
	private final List<Point> nodes = new ArrayList<Point>();
	private final List<Map<Integer, Double>> edges = new ArrayList<Map<Integer, Double>>();
	private final Map<String, Integer> index = new HashMap<String, Integer>();

	public static RouteTask createLocalRouteTask(String geodatabasePath, String networkName) throws Exception {
		for (GeodatabaseFeatureTable t : new Geodatabase(geodatabasePath).getGeodatabaseTables()) {
			if (!networkName.equals(t.getTableName())) continue;
			RouteTask task = new RouteTask();
			for (long id = 1; id <= t.getNumberOfFeatures(); id++) {
				Geometry g = t.getFeature(id).getGeometry();
				if (!(g instanceof Polyline)) continue;
				Polyline l = (Polyline) g;
				for (int p = 0; p < l.getPathCount(); p++) {
					for (int i = l.getPathStart(p) + 1; i < l.getPathStart(p) + l.getPathSize(p); i++) {
						link(task.edges, task.nodes, task.node(l.getPoint(i - 1)), task.node(l.getPoint(i)));
					}
				}
			}
			return task;
		}
		throw new Exception("no network table " + networkName + " in " + geodatabasePath);
	}

	public RouteParameters retrieveDefaultRouteTaskParameters() throws Exception {
		// Returns empty parameters, whereas ArcGIS fills them from the network's default settings.
		return new RouteParameters();
	}

	/**
	 * Only the stops are read from the parameters, so options that ArcGIS honours, such as
	 * barriers or whether to return directions, have no effect here.
	 */
	public RouteResult solve(RouteParameters parameters) throws Exception {
		Graphic[] stops = parameters.stops == null ? null : parameters.stops.features;
		if (stops == null || stops.length < 2) throw new Exception("a route needs two stops");
		List<Point> points = new ArrayList<Point>(nodes);
		List<Map<Integer, Double>> graph = new ArrayList<Map<Integer, Double>>();
		for (Map<Integer, Double> m : edges) graph.add(new HashMap<Integer, Double>(m));
		int[] at = new int[stops.length];
		for (int s = 0; s < stops.length; s++) at[s] = snap((Point) stops[s].getGeometry(), points, graph);
		List<Integer> path = new ArrayList<Integer>(Collections.singletonList(at[0]));
		for (int s = 1; s < stops.length; s++) {
			List<Integer> leg = shortestPath(graph, at[s - 1], at[s]);
			if (leg == null) throw new Exception("no route between the stops");
			path.addAll(leg.subList(1, leg.size()));
		}
		return new RouteResult(Collections.singletonList(route(path, points, stops.length)));
	}

	private int node(Point p) {
		String key = Math.round(p.getX() * 1e7) + "," + Math.round(p.getY() * 1e7);
		Integer i = index.get(key);
		if (i == null) {
			i = nodes.size();
			index.put(key, i);
			nodes.add(p);
			edges.add(new HashMap<Integer, Double>());
		}
		return i;
	}

	private static void link(List<Map<Integer, Double>> graph, List<Point> points, int a, int b) {
		if (a == b) return;
		double w = metres(points.get(a), points.get(b));
		graph.get(a).merge(b, w, Math::min);
		graph.get(b).merge(a, w, Math::min);
	}

	/** Splits the nearest edge at the foot of the stop and returns the new node. */
	private static int snap(Point p, List<Point> points, List<Map<Integer, Double>> graph) throws Exception {
		int bestA = -1, bestB = -1;
		double best = Double.MAX_VALUE, bestT = 0;
		for (int a = 0; a < graph.size(); a++) {
			for (int b : graph.get(a).keySet()) {
				if (b < a) continue;
				double[] oa = offset(p, points.get(a)), ob = offset(p, points.get(b));
				double dx = ob[0] - oa[0], dy = ob[1] - oa[1], len = dx * dx + dy * dy;
				double t = len == 0 ? 0 : Math.max(0, Math.min(1, -(oa[0] * dx + oa[1] * dy) / len));
				double d = Math.hypot(oa[0] + t * dx, oa[1] + t * dy);
				if (d < best) {
					best = d;
					bestA = a;
					bestB = b;
					bestT = t;
				}
			}
		}
		if (bestA < 0) throw new Exception("the network is empty");
		if (best > MAX_SNAP) throw new Exception(String.format("stop lies %.0f m off the network", best));
		Point a = points.get(bestA), b = points.get(bestB);
		int s = points.size();
		points.add(new Point(a.getX() + bestT * (b.getX() - a.getX()), a.getY() + bestT * (b.getY() - a.getY())));
		graph.add(new HashMap<Integer, Double>());
		graph.get(bestA).remove(bestB);
		graph.get(bestB).remove(bestA);
		link(graph, points, bestA, s);
		link(graph, points, s, bestB);
		return s;
	}

	private static List<Integer> shortestPath(List<Map<Integer, Double>> graph, int from, int to) {
		double[] dist = new double[graph.size()];
		int[] prev = new int[graph.size()];
		Arrays.fill(dist, Double.POSITIVE_INFINITY);
		Arrays.fill(prev, -1);
		dist[from] = 0;
		PriorityQueue<double[]> queue = new PriorityQueue<double[]>((x, y) -> Double.compare(x[0], y[0]));
		queue.add(new double[] { 0, from });
		while (!queue.isEmpty()) {
			double[] top = queue.poll();
			int u = (int) top[1];
			if (u == to) break;
			if (top[0] > dist[u]) continue;
			for (Map.Entry<Integer, Double> e : graph.get(u).entrySet()) {
				double d = dist[u] + e.getValue();
				if (d < dist[e.getKey()]) {
					dist[e.getKey()] = d;
					prev[e.getKey()] = u;
					queue.add(new double[] { d, e.getKey() });
				}
			}
		}
		if (Double.isInfinite(dist[to])) return null;
		LinkedList<Integer> path = new LinkedList<Integer>();
		for (int v = to; v != -1; v = prev[v]) path.addFirst(v);
		return path;
	}

	/** "出发", then a step per stretch between junctions where the way turns by more than 20 degrees, then "到达 Location n". */
	private Route route(List<Integer> path, List<Point> points, int stopCount) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int v : path) {
			if (ids.isEmpty() || metres(points.get(ids.get(ids.size() - 1)), points.get(v)) > 0) ids.add(v);
		}
		List<RouteDirection> steps = new ArrayList<RouteDirection>();
		Polyline whole = new Polyline(), step = null;
		String text = "直行";
		double length = 0, heading = 0;
		whole.startPath(points.get(ids.get(0)));
		steps.add(new RouteDirection("出发", 0, points.get(ids.get(0))));
		for (int i = 1; i < ids.size(); i++) {
			Point a = points.get(ids.get(i - 1)), b = points.get(ids.get(i));
			double[] o = offset(a, b);
			double h = Math.toDegrees(Math.atan2(o[1], o[0])), turn = ((h - heading) % 360 + 540) % 360 - 180;
			int v = ids.get(i - 1);
			if (step != null && v < nodes.size() && edges.get(v).size() > 2 && Math.abs(turn) > TURN) {
				steps.add(new RouteDirection(text, length, step));
				step = null;
				text = Math.abs(turn) >= 160 ? "掉头" : turn > 0 ? "左转" : "右转";
			}
			if (step == null) {
				step = new Polyline();
				step.startPath(a);
				length = 0;
			}
			step.lineTo(b);
			whole.lineTo(b);
			length += metres(a, b);
			heading = h;
		}
		if (step != null) steps.add(new RouteDirection(text, length, step));
		Point end = points.get(ids.get(ids.size() - 1));
		steps.add(new RouteDirection("到达 Location " + stopCount, 0, end));
		return new Route(steps, new Graphic(whole, null));
	}

	/** East and north metres from a to b (local ellipsoidal approximation, fine for a few km). */
	private static double[] offset(Point a, Point b) {
		double phi = Math.toRadians((a.getY() + b.getY()) / 2), w = 1 - E2 * Math.sin(phi) * Math.sin(phi);
		double n = A / Math.sqrt(w), m = A * (1 - E2) / (w * Math.sqrt(w));
		return new double[] { Math.toRadians(b.getX() - a.getX()) * n * Math.cos(phi), Math.toRadians(b.getY() - a.getY()) * m };
	}

	private static double metres(Point a, Point b) {
		double[] o = offset(a, b);
		return Math.hypot(o[0], o[1]);
	}
}
