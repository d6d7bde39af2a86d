// Stands in for the ArcGIS Runtime for Android 10.2 API, written from its callers.
package com.esri.android.map;

import com.esri.core.geometry.Geometry;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.Symbol;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GraphicsLayer extends Layer {
	private final Map<Integer, Graphic> graphics = new LinkedHashMap<Integer, Graphic>();
	private int nextId = 1;

	public synchronized int addGraphic(Graphic g) {
		// Ids here count up from 1 and are never reused after removal; the real layer's ids come
		// with no such promise.
		int id = nextId++;
		graphics.put(id, new Graphic(g.getGeometry(), g.getSymbol(), g.getAttributes(), id));
		return id;
	}

	/** Ids in the order the graphics were added. */
	public synchronized int[] getGraphicIDs() {
		int[] ids = new int[graphics.size()];
		int i = 0;
		for (int id : graphics.keySet()) ids[i++] = id;
		return ids;
	}

	/** Ids of the graphics drawn within tolerance pixels of the screen point. */
	public synchronized int[] getGraphicIDs(float x, float y, int tolerance) {
		List<Integer> hits = new ArrayList<Integer>();
		for (Map.Entry<Integer, Graphic> e : graphics.entrySet()) {
			if (map != null && map.hit(e.getValue().getGeometry(), x, y, tolerance)) hits.add(e.getKey());
		}
		int[] ids = new int[hits.size()];
		for (int i = 0; i < ids.length; i++) ids[i] = hits.get(i);
		return ids;
	}

	public synchronized Graphic getGraphic(int id) { return graphics.get(id); }

	public synchronized void updateGraphic(int id, Symbol symbol) {
		Graphic g = graphics.get(id);
		if (g != null) graphics.put(id, new Graphic(g.getGeometry(), symbol, g.getAttributes(), id));
	}

	public synchronized void updateGraphic(int id, Geometry geometry) {
		Graphic g = graphics.get(id);
		if (g != null) graphics.put(id, new Graphic(geometry, g.getSymbol(), g.getAttributes(), id));
	}

	public synchronized void removeGraphic(int id) { graphics.remove(id); }

	public synchronized void removeAll() { graphics.clear(); }

	public synchronized int getNumberOfGraphics() { return graphics.size(); }
}
