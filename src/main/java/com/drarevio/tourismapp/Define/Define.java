/*
 * Holds map symbols shared with other classes: two picture markers left unset here, and two
 * five-pixel line symbols, blue and red, for segments.
 */
package com.drarevio.tourismapp.Define;

import android.graphics.Color;

import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleLineSymbol;

/**
 * 常量声明类
 */
public class Define {

	public static PictureMarkerSymbol startPms;
	public static PictureMarkerSymbol endPms;
	// 线段样式
	public static SimpleLineSymbol segmentHider = new SimpleLineSymbol(
			Color.BLUE, 5);
	public static SimpleLineSymbol segmentShower = new SimpleLineSymbol(
			Color.RED, 5);

}
