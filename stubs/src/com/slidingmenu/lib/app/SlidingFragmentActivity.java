package com.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.slidingmenu.lib.SlidingMenu;

/**
 * Replacement for the sliding-menu library's activity, written for this project from
 * MainActivity's calls. The SlidingMenu is the activity's content view, under the action bar,
 * which stays still while the content slides; the layouts are inflated through the activity's own
 * inflater, so their fragments belong to its fragment manager.
 */
public class SlidingFragmentActivity extends SherlockFragmentActivity {

	private SlidingMenu mSlidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
	}

	/** The layout becomes the content, above the menu. */
	@Override
	public void setContentView(int layoutResID) {
		installSlidingMenu();
		mSlidingMenu.setContent(getLayoutInflater().inflate(layoutResID, null));
	}

	/** The layout becomes the menu, behind the content. */
	public void setBehindContentView(int layoutResID) {
		installSlidingMenu();
		mSlidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, null));
	}

	private void installSlidingMenu() {
		if (mSlidingMenu.getParent() == null) {
			super.setContentView(mSlidingMenu, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * Only the mode with a fixed action bar is provided: the menu always slides inside the
	 * content area, under the action bar.
	 */
	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
		if (slidingActionBarEnabled) {
			throw new UnsupportedOperationException("only a fixed action bar is supported");
		}
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	public void showMenu() {
		showMenu(true);
	}

	public void showMenu(boolean animate) {
		mSlidingMenu.showMenu(animate);
	}

	public void toggle() {
		if (mSlidingMenu.isMenuShowing()) {
			mSlidingMenu.showContent(true);
		} else {
			mSlidingMenu.showMenu(true);
		}
	}
}
