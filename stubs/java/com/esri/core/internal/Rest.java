// Stands in for the ArcGIS Runtime for Android 10.2 API, written from its callers.
package com.esri.core.internal;

import com.esri.core.map.Feature;
import com.esri.core.map.FeatureResult;
import com.esri.core.tasks.query.QueryParameters;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** ArcGIS REST over HTTP: GET or form POST, JSON answer; an HTTP error or an "error" member throws. */
public final class Rest {
	public static JSONObject call(String url, boolean post, String... params) throws IOException {
		StringBuilder q = new StringBuilder();
		for (int i = 0; i + 1 < params.length; i += 2) {
			if (q.length() > 0) q.append('&');
			q.append(URLEncoder.encode(params[i], "UTF-8")).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(post ? url : url + "?" + q).openConnection();
		c.setConnectTimeout(15000);
		c.setReadTimeout(30000);
		try {
			if (post) {
				c.setDoOutput(true);
				c.setRequestMethod("POST");
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = c.getOutputStream();
				out.write(q.toString().getBytes("UTF-8"));
				out.close();
			}
			if (c.getResponseCode() >= 400) throw new IOException("HTTP " + c.getResponseCode() + " from " + url);
			InputStream in = c.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
			in.close();
			JSONObject o = new JSONObject(body.toString("UTF-8"));
			JSONObject error = o.optJSONObject("error");
			if (error != null) throw new IOException("ArcGIS error from " + url + ": " + error.optString("message"));
			return o;
		} catch (JSONException e) {
			throw new IOException("bad JSON from " + url, e);
		} finally {
			c.disconnect();
		}
	}

	/** GET <layerUrl>/query with the where clause, outFields and returnGeometry. */
	public static FeatureResult query(String layerUrl, QueryParameters q) throws IOException {
		String where = q.getWhere() == null ? "1=1" : q.getWhere();
		String fields = q.getOutFields() == null ? "*" : String.join(",", q.getOutFields());
		JSONObject o = call(layerUrl + "/query", false, "where", where, "outFields", fields,
				"returnGeometry", String.valueOf(q.isReturnGeometry()), "f", "json");
		List<Feature> list = new ArrayList<Feature>();
		JSONArray features = o.optJSONArray("features");
		for (int i = 0; features != null && i < features.length(); i++) {
			list.add(EsriJson.featureFromJson(features.optJSONObject(i)));
		}
		return new FeatureResult(list);
	}
}
