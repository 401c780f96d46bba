/*
 * Supplies layout constants for a font size panel: full width and content-wrapping height.
 */
package com.peldevo.xreader.adapter;

import android.view.ViewGroup.LayoutParams;

public class CommonAdapter {
	
	public static int getFontSizePanelWidth() {
		return LayoutParams.FILL_PARENT;
	}
	
	public static int getFontSizePanelHeight() {
		return LayoutParams.WRAP_CONTENT;
	}
	
}
