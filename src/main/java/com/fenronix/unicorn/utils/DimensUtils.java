/*
 * Computes scale factors of the current screen against reference sizes of 750 by 1334 and 1080 by
 * 1920 pixels, read through the window manager of UnicornApplication.context. Width is cached in a
 * static after its first lookup, while height is queried on every call.
 */
package com.fenronix.unicorn.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.fenronix.unicorn.global.UnicornApplication;

/**
 * [获取手机分辩率，获得缩放比]
 */
public class DimensUtils {
	private static int screenWidth;
	private static int screenHeight;

	/**
	 * [缩放比( (获取缩放比较小的)水平方向上的缩放比，或垂直方向上的当缩放比)]
	 * 
	 * @return float
	 */
	public static float getFontSizeRate() {
		// Picks the smaller ratio: a 1080 by 1920 screen gives 1.44 wide and about 1.439 high, so
		// about 1.439.
		return (float) (getWidthRate() > getHeightRate() ? getHeightRate() : getWidthRate());
	}

	/**
	 * [水平方向上的缩放比]
	 * 
	 * @return double
	 */
	public static double getWidthRate() {
		double widthRate = getScreenWidth() / 750.0;
		return widthRate;
	}

	/**
	 * [水平方向上的缩放比]
	 * 
	 * @return double
	 */
	public static double get6PWidthRate() {
		double widthRate = getScreenWidth() / 1080.0;
		return widthRate;
	}

	/**
	 * [垂直方向上的缩放比]
	 * 
	 * @return double
	 */
	public static double get6PHeightRate() {
		double heightRate = getScreenHeight() / 1920.0;
		LogUtils.e("get6PWidthRate :", "rate : " + heightRate + "  \nscreen width :" + getScreenWidth());
		return heightRate;
	}

	/**
	 * [垂直方向上的缩放比]
	 * 
	 * @return double
	 */
	public static double getHeightRate() {
		double heightRate = getScreenHeight() / 1334.0;
		return heightRate;
	}

	/**
	 * [屏幕尺寸(宽度)]
	 * 
	 * @return int
	 */
	public static int getScreenWidth() {
		// Zero marks the width as not yet read; once set it is returned without asking the display
		// again.
		if (screenWidth == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) UnicornApplication.context.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);
			screenWidth = dm.widthPixels;
		}
		return screenWidth;
	}

	/**
	 * [屏幕尺寸(高度)]
	 * 
	 * @return int
	 */
	public static int getScreenHeight() {
		// No cache check here, so each call reads the display anew and overwrites screenHeight.
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) UnicornApplication.context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;
		return screenHeight;
	}
}
