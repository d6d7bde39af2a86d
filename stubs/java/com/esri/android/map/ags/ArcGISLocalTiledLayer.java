// Stands in for the ArcGIS Runtime for Android 10.2 API, written from its callers.
package com.esri.android.map.ags;

import com.esri.android.map.TiledServiceLayer;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** An offline tile cache folder: WKID and XMin/YMin/XMax/YMax come from its conf.cdi; no tile is read. */
public class ArcGISLocalTiledLayer extends TiledServiceLayer {
	public ArcGISLocalTiledLayer(String folderPath) {
		super(folderPath);
		// Only conf.cdi is read, and no tiling scheme is set, while the real layer reads the
		// tiling scheme from the cache's conf.xml.
		File conf = new File(folderPath, "conf.cdi");
		if (!conf.isFile()) return;
		try {
			String xml = new String(Files.readAllBytes(conf.toPath()), StandardCharsets.UTF_8);
			String wkid = tag(xml, "WKID");
			if (wkid != null) setDefaultSpatialReference(SpatialReference.create(Integer.parseInt(wkid)));
			String[] box = { tag(xml, "XMin"), tag(xml, "YMin"), tag(xml, "XMax"), tag(xml, "YMax") };
			if (box[0] != null && box[1] != null && box[2] != null && box[3] != null) {
				Envelope e = new Envelope(Double.parseDouble(box[0]), Double.parseDouble(box[1]),
						Double.parseDouble(box[2]), Double.parseDouble(box[3]));
				setFullExtent(e);
				setInitialExtent(e);
			}
		} catch (IOException | NumberFormatException e) {
			e.printStackTrace();
		}
	}

	private static String tag(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">\\s*([^<]*?)\\s*</" + name + ">").matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	protected byte[] getTile(int level, int col, int row) {
		return null;
	}
}
