package com.peldevo.upgrade;

import android.app.Activity;

/**
 * Stand-in for the maker's update checker, written for this project. The real checker asks the
 * maker's update server, which cannot be had; this one finds no newer version, so it shows
 * nothing and starts no download.
 */
public final class AppUpgrade {

	private AppUpgrade() {
	}

	public static void autoCheckUpgrade(Activity activity) {
		// no newer version: nothing to offer
	}
}
