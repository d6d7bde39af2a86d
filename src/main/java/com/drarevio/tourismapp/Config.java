package com.drarevio.tourismapp;

/**
 * 应用的APP KEY与APP SECRET配置
 */
public class Config {

	/**
	 * Both values are static and non-final, so any code can reassign them while the app runs.
	 */
	public static String APPKEY = "YOUR_APP_KEY";// 应用的APP KEY

	public static String APPSECRET = "YOUR_APP_SECRET";// 应用的APP SECRET
}
