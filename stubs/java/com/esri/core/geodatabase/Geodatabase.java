// Stands in for the ArcGIS Runtime for Android 10.2 API, written from its callers.
package com.esri.core.geodatabase;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.EsriJson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Reads the plain JSON map data: {"spatialReference":{"wkid"}, "tables":[{"name", "features":[...]}]}. */
public class Geodatabase {
	private final List<GeodatabaseFeatureTable> tables = new ArrayList<GeodatabaseFeatureTable>();

	/**
	 * Unlike ArcGIS, whose Geodatabase opens a SQLite-based .geodatabase file, this stub parses
	 * the file as JSON and gives each table the one top-level spatial reference.
	 */
	public Geodatabase(String path) throws FileNotFoundException {
		File file = new File(path);
		if (!file.isFile()) throw new FileNotFoundException(path);
		try {
			JSONObject o = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			JSONObject sr = o.optJSONObject("spatialReference");
			JSONArray list = o.getJSONArray("tables");
			for (int i = 0; i < list.length(); i++) {
				JSONObject t = list.getJSONObject(i);
				GeodatabaseFeatureTable table = new GeodatabaseFeatureTable(t.getString("name"),
						sr == null ? null : SpatialReference.create(sr.getInt("wkid")));
				JSONArray features = t.optJSONArray("features");
				for (int j = 0; features != null && j < features.length(); j++) {
					table.keep(EsriJson.featureFromJson(features.getJSONObject(j)));
				}
				tables.add(table);
			}
		} catch (IOException | JSONException e) {
			throw new IllegalArgumentException("cannot read " + path, e);
		}
	}

	public List<GeodatabaseFeatureTable> getGeodatabaseTables() { return tables; }
}
