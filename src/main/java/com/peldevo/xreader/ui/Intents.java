/*
 * Static helpers that build a loading dialog and start app screens or system intents on behalf of
 * a calling Activity. The three showCustomProgressDialog overloads all end in the one that takes a
 * canCancel flag. The resource-id version resolves the string first, and the message-only version
 * passes true. Most screen helpers pair the start call with overridePendingTransition, so the new
 * screen slides in from the right or the bottom while the current one holds still. The article and
 * setting helpers use startActivityForResult with request codes from XGConstants, so the caller
 * can tell their results apart. The share, browser and mail helpers hand the work to whichever app
 * the system picks.
 */
package com.peldevo.xreader.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevo.xreader.R;
import com.peldevo.xreader.XGConstants;
import com.peldevo.xreader.utils.ToastUtils;

/**
 * 对于需要跳转的Activity,统一在此类编写代码
 * 
 */
public class Intents {
	
	/**
	 * Resolves resId against the activity's resources and delegates through the message overload,
	 * so the dialog ends up cancelable by the back key.
	 */
	public static Dialog showCustomProgressDialog(int resId, DialogInterface.OnCancelListener onCancelListener, Activity activity) {
		String msg = activity.getString(resId);
		return showCustomProgressDialog(msg, onCancelListener, activity);
	}
	
	/**
	 * Builds a title-less dialog from dialog_loading in the loading_dialog_frame style, shows it,
	 * and returns it so the caller can dismiss it later.
	 */
	public static Dialog showCustomProgressDialog(String message, boolean canCancel, DialogInterface.OnCancelListener onCancelListener, Activity activity) {
		final Dialog dialog = new Dialog(activity, R.style.loading_dialog_frame);
		dialog.setCancelable(canCancel);
		// Touches outside never cancel, so the back key is the only cancel route, and only when
		// canCancel is true.
		dialog.setCanceledOnTouchOutside(false);
		// requestWindowFeature must run before setContentView, or Android throws when the feature
		// is requested.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_loading, null);
		dialog.setContentView(dialogView);
		TextView dialogMessageView = (TextView) dialogView.findViewById(R.id.textview_msg);
		dialogMessageView.setText(message);
		
		// The close image calls dismiss rather than cancel, so onCancelListener does not run when
		// the dialog is closed this way.
		ImageView imageView = (ImageView)dialogView.findViewById(R.id.imageview_cancel);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(dialog != null) {
					dialog.dismiss();
				}
			}
		});
		// The listener runs on a real cancel, such as the back key when canCancel is true.
		dialog.setOnCancelListener(onCancelListener);
		// show can throw, for example when the activity's window is already gone; the exception is
		// swallowed and the unshown dialog is still returned.
		try {
			dialog.show();
		}catch(Exception e) {
			
		}
		return dialog;
	}
	
	public static Dialog showCustomProgressDialog(String message, DialogInterface.OnCancelListener onCancelListener, Activity activity) {
		return showCustomProgressDialog(message, true, onCancelListener, activity);
	}

	public static void startMainActivity(Activity activity) {
		Intent i = new Intent(activity, MainActivity.class);
		activity.startActivity(i);
	}

	/**
	 * 
	 * @param activity
	 * @param feedName 当前文章所属的解析源（可取得feedName来查询类型）
	 * @param articleIndex 文章索引，用于从文章列表中获取index下标对应的文章
	 */
	public static void startArticleActivity(Activity activity, String feedName, int articleIndex) {
		Intent i = new Intent(activity, ArticleActivity.class);
		Bundle bundle = new Bundle();
		// The index and feed name travel as extras under XGConstants keys, so the receiving screen
		// must read them with the same keys.
		bundle.putInt(XGConstants.SAVE_INSTANCE_CURRENT_ARTICLE_INDEX, articleIndex);
		bundle.putString(XGConstants.SAVE_INSTANCE_CURRENT_FEED_NAME, feedName);
		i.putExtras(bundle);
		// The request code lets the caller's onActivityResult tell the article result apart from
		// the setting screen's.
		activity.startActivityForResult(i, XGConstants.REQUEST_CODE_MAIN_TO_ARTICLE);
		// The transition must be set right after starting the activity to apply to this change;
		// R.anim.hold keeps the current screen in place underneath.
		activity.overridePendingTransition(R.anim.normal_push_right_to_left_in, R.anim.hold);
	}
	
	public static void startSearchRssActivity(Activity activity) {
		Intent i = new Intent(activity, SearchRssActivity.class);
		activity.startActivity(i);
		activity.overridePendingTransition(R.anim.normal_push_bottom_to_top_in, R.anim.hold);
	}

	public static void startSettingActivity(Activity activity) {
		Intent i = new Intent(activity, SettingActivity.class);
		activity.startActivityForResult(i, XGConstants.REQUEST_CODE_MAIN_TO_SETTING);
		activity.overridePendingTransition(R.anim.normal_push_right_to_left_in, R.anim.hold);
	}
	
	public static void startAboutActivity(Activity activity) {
		Intent i = new Intent(activity, AboutActivity.class);
		activity.startActivity(i);
		activity.overridePendingTransition(R.anim.normal_push_bottom_to_top_in, R.anim.hold);
	}
	
	public static void startSettingSyncAndCache(Activity activity) {
		Intent intent = new Intent(activity, SettingSyncAndCacheActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.normal_push_bottom_to_top_in, R.anim.hold);
	}
	
	public static void startSettingArticleList(Activity activity) {
		Intent intent = new Intent(activity, SettingArticleListActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.normal_push_bottom_to_top_in, R.anim.hold);
	}
	
	/**
	 * 调用系统分享
	 * @param shareTitle
	 * @param shareContent
	 * @param activity
	 */
	public static void callSystemShareContent(String shareTitle, String shareContent, Activity activity) {
		// ACTION_SEND with a text/plain type offers every app that accepts plain text, and
		// createChooser makes the user pick one each time.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
		intent.putExtra(Intent.EXTRA_TEXT, shareContent);
		activity.startActivity(Intent.createChooser(intent, "分享到"));
	}
	
	public static void startLoginActivity(Activity activity) {
		Intent i = new Intent(activity, LoginActivity.class);
		activity.startActivity(i);
	}
	
	/**
	 * 调用系统认可的浏览器打开URL
	 * @param url
	 * @param activity
	 */
	public static void callSystemBrowser(String url, Activity activity) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// No exception is caught here, so a failure to find a handler for the URL reaches the
		// caller, unlike callSystemEmail.
		intent.setData(Uri.parse(url));
		activity.startActivity(intent);
	}
	
	/**
	 * 调用系统邮件
	 * @param activity
	 * @param toAddress
	 * @param subject
	 * @param defaultContent
	 */
	public static void callSystemEmail(Activity activity, String toAddress, String subject, String defaultContent) {
		// Any exception while building or starting the mail intent, such as no app able to handle
		// it, becomes a toast instead of propagating.
		try {
			Intent email = new Intent(Intent.ACTION_VIEW);
			email.setType("text/plain");
			// toAddress is concatenated onto the mailto scheme without encoding and becomes the
			// recipient of the mail app's draft.
			email.setData(Uri.parse("mailto:" + toAddress));
			email.putExtra(Intent.EXTRA_SUBJECT, subject);
			email.putExtra(Intent.EXTRA_TEXT, defaultContent);
			activity.startActivity(email);
		} catch (Exception e) {
			ToastUtils.toastShow("您是否未安装邮件客户端?");
		}
	}
}
