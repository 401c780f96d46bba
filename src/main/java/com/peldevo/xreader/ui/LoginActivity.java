/*
 * Login screen that enables submit only when both fields hold non-blank text, then runs a
 * LoginHttpTask and reacts to its result. Two TextWatchers keep isNameEmpty and isPasswordEmpty
 * current in onTextChanged and recompute the button state in afterTextChanged. onClick uses
 * isLogining so that only one task starts at a time. The task calls back PreTaskExecute, which
 * shows a loading dialog whose cancel aborts the task. It also calls PostTaskExecute, which clears
 * the flag, hides the dialog, and on success opens the main screen and finishes this one.
 */
package com.peldevo.xreader.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.ActionBar;
import com.peldevo.xreader.R;
import com.peldevo.xreader.store.setting.AppSetting;
import com.peldevo.xreader.task.http.AsyncHttpTaskListener;
import com.peldevo.xreader.task.http.LoginHttpTask;
import com.peldevo.xreader.task.http.XGResultState;
import com.peldevo.xreader.task.http.bundle.LoginBundle;
import com.peldevo.xreader.utils.ToastUtils;

/**
 * 应显示通知的地方:
  * 1.登录成功或失败时通知用户
 */
public class LoginActivity extends BaseActivity implements View.OnFocusChangeListener, View.OnClickListener
, AsyncHttpTaskListener<XGResultState> {
	
	private EditText editTextUserName; //用户名输入框
	private EditText editTextPwd; //密码输入框
	private Button btnSubmit; //登录按钮
	/**
	 * Both flags start true because the fields start empty, so submit stays off until the watchers
	 * have seen text in each.
	 */
	private boolean isNameEmpty = true; //用户名框是否为空，为true代表为空
	private boolean isPasswordEmpty = true; //密码框是否为空，为true代表为空
	/**
	 * Set in onClick before the task starts, and cleared in PostTaskExecute or when the loading
	 * dialog is cancelled; while it is true, further clicks are ignored.
	 */
	private boolean isLogining = false;
	/**
	 * Kept in a field so the dialog's cancel listener can cancel the running task.
	 */
	private LoginHttpTask loginTask;

	@Override
	protected String getLoadingMsg() {
		return "正在登录...";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initializeViews(); //初始化视图公共方法
		initializeActionBar();
	}
	
	@SuppressLint("InlinedApi") private void initializeActionBar() {
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		// setDisplayOptions replaces all display flags with DISPLAY_SHOW_CUSTOM, hiding the title
		// and home, so only the custom view set next shows.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM); // 仅显示自定义视图
		getSupportActionBar().setCustomView(R.layout.action_bar_login_customview);
	}

	/**
	 * 初始化视图公用方法
	 */
	private void initializeViews() {
		//btnSubmit
		btnSubmit = (Button)findViewById(R.id.btn_submit);
		// No click listener is attached yet; afterTextChanged attaches one only once both fields
		// are non-blank.
		btnSubmit.setClickable(false);
		//editTextUserName
		editTextUserName = (EditText)findViewById(R.id.edittext_username);
		editTextUserName.setOnFocusChangeListener(this);
		editTextUserName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The text is trimmed, so a field holding only spaces still counts as empty and
				// keeps submit off.
				if("".equals(editTextUserName.getText().toString().trim())) {
					isNameEmpty = true;
				}else {
					isNameEmpty = false;
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// onTextChanged runs before afterTextChanged for the same edit, so both flags are
				// current here; setting this activity as listener again simply replaces the
				// earlier one.
				if(isPasswordEmpty || isNameEmpty) {
					btnSubmit.setClickable(false);
				}else{
					btnSubmit.setClickable(true);
					btnSubmit.setOnClickListener(LoginActivity.this);
				}
			}
		});
		//editTextPwd
		editTextPwd = (EditText)findViewById(R.id.edittext_pwd);
		editTextPwd.setOnFocusChangeListener(this);
		editTextPwd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if("".equals(editTextPwd.getText().toString().trim())) {
					isPasswordEmpty = true;
				}else {
					isPasswordEmpty = false;
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Same rule as the name watcher, so whichever field changes last decides the
				// button state from both flags.
				if(isPasswordEmpty || isNameEmpty) {
					btnSubmit.setClickable(false);
				}else{
					btnSubmit.setClickable(true);
					btnSubmit.setOnClickListener(LoginActivity.this);
				}
				
			}
		});
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Swaps each input's background between the focused and normal drawables as focus moves.
		switch (v.getId()) {
		case R.id.edittext_username:
			if(hasFocus) {
				findViewById(R.id.edittext_username).setBackgroundResource(R.drawable.login_edittext_bg_focused);
			}else {
				findViewById(R.id.edittext_username).setBackgroundResource(R.drawable.login_edittext_bg_normal);
			}
			break;
		case R.id.edittext_pwd:
			if(hasFocus) {
				findViewById(R.id.edittext_pwd).setBackgroundResource(R.drawable.login_edittext_bg_focused);
			}else {
				findViewById(R.id.edittext_pwd).setBackgroundResource(R.drawable.login_edittext_bg_normal);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		if (!isLogining) {
			isLogining = true;
			switch (v.getId()) {
			case R.id.btn_submit:
				// The values are sent as typed, without trimming; the trim in the watchers only
				// decides whether the button is enabled.
				String loginUserName = editTextUserName.getText().toString();
				String loginPwd = editTextPwd.getText().toString();
				LoginBundle bundle = new LoginBundle();
				bundle.userName = loginUserName;
				bundle.pwd = loginPwd;
				loginTask = new LoginHttpTask(bundle);
				// The listener is set before execute so the task's callbacks reach this activity.
				loginTask.setAsyncHttpTaskListener(this);
				loginTask.execute(new String[0]);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void PreTaskExecute() {
		showLoadingDialog(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the dialog aborts the task and clears isLogining so the user can
				// submit again.
				if (loginTask != null) {
					loginTask.cancel(true);
				}
				isLogining = false;
			}
		});
	}

	@Override
	public void PostTaskExecute(XGResultState state) {
		isLogining = false;
		dismissLoadingDialog();
		// Only Success leaves this screen; the listed failure states show a toast, and any other
		// state leaves the screen as it is with no message.
		if (state == XGResultState.Success) { //登录成功
			// The sliding-menu reset flag is set before the main screen starts.
			AppSetting.setIsNeedResetSlidingMenu(true);
			Intents.startMainActivity(this);
			// Finishing removes the login screen from the back stack, so back from the main screen
			// does not return to it.
			LoginActivity.this.finish();
		} else if (state == XGResultState.NoNetwork || state == XGResultState.Exception) { //网络异常
			ToastUtils.toastShow("登录失败,请检查网络设置或稍后再试！");
		} else if (state == XGResultState.ParamError) {
			ToastUtils.toastShow("登录失败,用户名或密码错误！"); //用户名或密码错误
		}
	}
}
