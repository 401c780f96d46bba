/*
 * Shows the about screen with the app name and version, a custom action bar titled "关于", and a
 * touch listener on the layout. The home text in the action bar calls finishActivity, which
 * finishes the screen and overrides the transition animation.
 */
package com.peldevo.xreader.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.peldevo.xreader.R;
import com.peldevo.xreader.utils.CommonUtils;

/** 关于 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("关于");
		setContentView(R.layout.about);
		initializeActionBar();
		// Runs after setContentView, because findViewById looks in that layout and would give null
		// before it is set.
		initializeView();
	}

	@SuppressLint("InlinedApi")
	private void initializeActionBar() {
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		// setDisplayOptions with only DISPLAY_SHOW_CUSTOM clears every other display flag, so the
		// default title and home icon are hidden and only the custom view shows.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.action_bar_default_customview);
		View customView = getSupportActionBar().getCustomView();

		TextView textViewTitle = (TextView) customView.findViewById(R.id.textview_title);
		textViewTitle.setText("关于");

		TextView textViewHome = (TextView) customView.findViewById(R.id.textview_home);
		textViewHome.setOnClickListener(this);

		initializeActionBarSplitBg();
	}

	private void initializeView() {
		TextView textViewAppName = (TextView) findViewById(R.id.textview_app_name);
		textViewAppName.setText(R.string.app_name);
		TextView textViewVersion = (TextView) findViewById(R.id.textview_version);
		textViewVersion.setText("版本 " + CommonUtils.getVersionName());

		// 向右滑动关闭
		findViewById(R.id.layout_about).setOnTouchListener(new RightFlickOutListener(this));
	}

	@Override
	public void finishActivity() {
		finish();
		// Called right after finish, so these enter and exit animations replace the default
		// transition.
		overridePendingTransition(R.anim.hold, R.anim.normal_push_top_to_bottom_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textview_home:
			finishActivity();
			break;
		default:
			break;
		}
	}
}
