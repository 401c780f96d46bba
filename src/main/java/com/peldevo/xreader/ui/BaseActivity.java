/*
 * Base activity that styles the ActionBarSherlock bar, keeps at most one loading dialog in a
 * field, and reports session start and stop to the statistics helper. Subclasses call
 * showLoadingDialog before work and dismissLoadingDialog after it, and both act on that same
 * field. onStop also starts a read-state sync once the app reports itself inactive.
 */
package com.peldevo.xreader.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.actionbarsherlock.app.SherlockActivity;
import com.peldevo.xreader.App;
import com.peldevo.xreader.R;
import com.peldevo.xreader.helper.XGFlurryStatistics;
import com.peldevo.xreader.model.SyncReadType;
import com.peldevo.xreader.service.SyncArticleOfReadService;

public class BaseActivity extends SherlockActivity {
	
	/**
	 * Default text for the loading dialog; subclasses override it to change what the one-argument
	 * showLoadingDialog shows.
	 */
	protected String getLoadingMsg() {
		return "正在加载中..";
	}
	
	/**
	 * Sets both the main and the split bar backgrounds; a null drawable leaves that background as
	 * it was.
	 */
	protected void initializeActionBarBackground(){
		Drawable da = getResources().getDrawable(R.drawable.action_bar_customview_bg);
		if(da != null){
			getSupportActionBar().setBackgroundDrawable(da); 
		}
		da = getResources().getDrawable(R.drawable.action_bar_split_bg);
		if(da != null){
			getSupportActionBar().setSplitBackgroundDrawable(da); 
		}
	}
	
	protected void initializeActionBarSplitBg(){
		Drawable da = getResources().getDrawable(R.drawable.action_bar_split_bg);
		if(da != null){
			getSupportActionBar().setSplitBackgroundDrawable(da); 
		}
	}
	
	private Dialog mLoadingDialog = null;

	synchronized void showLoadingDialog(String loadingMsg, DialogInterface.OnCancelListener onCancelListener) {
		showLoadingDialog(loadingMsg, true, onCancelListener);
	}

	/**
	 * A dialog still held is dismissed first, so mLoadingDialog only ever refers to the newest
	 * one.
	 */
	synchronized void showLoadingDialog(String loadingMsg, Boolean canCancel, DialogInterface.OnCancelListener onCancelListener) {
		if(mLoadingDialog != null)
			mLoadingDialog.dismiss();
		mLoadingDialog = Intents.showCustomProgressDialog(loadingMsg, canCancel, onCancelListener, this);
	}

	synchronized void showLoadingDialog(DialogInterface.OnCancelListener onCancelListener) {
		showLoadingDialog(getLoadingMsg(), onCancelListener);
	}

	/**
	 * new Handler() binds to the calling thread's looper, so call this on a thread that has one,
	 * normally the UI thread. The runnable runs outside the lock, and the identity check keeps it
	 * from clearing a dialog shown during the delay.
	 */
	synchronized void dismissLoadingDialog(int delayDuration) {
		// The runnable closes the dialog shown when this was called, not one shown since.
		final Dialog loadingDialog = mLoadingDialog;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (loadingDialog != null) {
					try {
						loadingDialog.dismiss();
						if (mLoadingDialog == loadingDialog) {
							mLoadingDialog = null;
						}
					} catch (Exception e) {
						// 如果界面已滚, 停留在其他界面dismiss的时候会异常
					}
				}
			}
		}, delayDuration);
	}

	synchronized void dismissLoadingDialog() {
		dismissLoadingDialog(300);
	}
    
    @Override
    protected void onStart() {
        super.onStart();
        XGFlurryStatistics.onStartSession(this);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        XGFlurryStatistics.onEndSession(this);
        // Read states are synced with the Deactivated type only when the whole app reports itself
        // inactive, not on every activity stop.
        boolean isApplicationActivated = App.getInstance().isAppActivated();
        if (!isApplicationActivated) {
	        SyncArticleOfReadService.getInstance().sync(SyncReadType.Deactivated);
        }        
    }

	@Override
	public void onBackPressed() {
		// Back goes through finishActivity, so a subclass can change both with one override.
		finishActivity();
	}

	public void finishActivity() {
		finish();
	}
	
}
