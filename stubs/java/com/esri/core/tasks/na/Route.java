// Stands in for the ArcGIS Runtime for Android 10.2 API, written from its callers.
package com.esri.core.tasks.na;

import com.esri.core.map.Graphic;

import java.util.List;

public class Route {
	private final List<RouteDirection> directions;
	private final Graphic graphic;

	Route(List<RouteDirection> directions, Graphic graphic) {
		this.directions = directions;
		this.graphic = graphic;
	}

	public List<RouteDirection> getRoutingDirections() { return directions; }

	public double getTotalKilometers() {
		double metres = 0;
		for (RouteDirection d : directions) metres += d.getLength();
		return metres / 1000;
	}

	public Graphic getRouteGraphic() { return graphic; }
}
