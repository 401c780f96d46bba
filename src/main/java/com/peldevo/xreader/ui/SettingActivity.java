/*
 * Settings screen that routes taps to sub-settings, about, feedback and logout, and reports back
 * to its caller through result codes. On create it records whether article descriptions are shown.
 * Leaving through the home button compares that value with the current setting and sets a change
 * result only when they differ. Logout clears local folders and stored user info, sets a logout
 * result and closes without that comparison.
 */
package com.peldevo.xreader.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.peldevo.xreader.R;
import com.peldevo.xreader.XGConstants;
import com.peldevo.xreader.helper.FeedBackHelper;
import com.peldevo.xreader.store.setting.ArticleListSetting;
import com.peldevo.xreader.store.setting.UserInfoSetting;
import com.peldevo.xreader.task.local.file.RemoveAllFoldersLocalTask;

/** 设置 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Value of the show-description setting at creation, the baseline finishActivity compares with
     * after the sub-settings screens may have changed it.
     */
    private boolean isShowDescriptionFlag;

    private LinearLayout layoutSyncAndCache;
    private LinearLayout layoutArticleList;
    private TextView textViewAbout;
    private TextView textviewFeedback;
    private Button btnLogout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle("设置");
        setContentView(R.layout.setting);
        // Read before any view gets a listener, so the baseline holds the value from before this
        // screen could open the article list settings.
        initializeSettingValue();
        initializeView();
        initializeActionBar();
        super.onCreate(savedInstanceState);
    }

    private void initializeView() {
        layoutSyncAndCache = (LinearLayout) findViewById(R.id.layout_sync_and_cache);
        if (layoutSyncAndCache != null) {
            layoutSyncAndCache.setOnClickListener(this);
        }
        layoutArticleList = (LinearLayout) findViewById(R.id.layout_article_list);
        if (layoutArticleList != null) {
            layoutArticleList.setOnClickListener(this);
        }
        textViewAbout = (TextView) findViewById(R.id.textview_about);
        textViewAbout.setOnClickListener(this);
        textviewFeedback = (TextView) findViewById(R.id.textview_feedback);
        textviewFeedback.setOnClickListener(this);
        // The shared split-bar button serves as the logout button on this screen.
        btnLogout = (Button) findViewById(R.id.btn_split);
        btnLogout.setOnClickListener(this);
    }

    @SuppressLint("InlinedApi")
    private void initializeActionBar() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.action_bar_default_customview);
        View customView = getSupportActionBar().getCustomView();

        TextView textViewTitle = (TextView) customView.findViewById(R.id.textview_title);
        textViewTitle.setText("设置");

        TextView textViewHome = (TextView) customView.findViewById(R.id.textview_home);
        textViewHome.setOnClickListener(this);

        initializeActionBarSplitBg();
    }

    @Override
    public void finishActivity() {
        // Set only when the description setting changed. Otherwise no result is set and the
        // caller gets the default cancelled result.
        if (isShowDescriptionFlag != ArticleListSetting.getIsShowDescription()){
            // 通知主界面更新文章列表
            setResult(XGConstants.RESULT_CODE_MAIN_TO_SETTING_CHANGE_DES);
        }
        finish();
        overridePendingTransition(R.anim.hold, R.anim.normal_push_left_to_right_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.textview_home:
            finishActivity();
            break;

        // 同步和缓存
        case R.id.layout_sync_and_cache:
            Intents.startSettingSyncAndCache(this);
            break;

        // 文章列表
        case R.id.layout_article_list:
            Intents.startSettingArticleList(this);
            break;

        // 反馈
        case R.id.textview_feedback:
            FeedBackHelper.sendFeedBack(this);
            break;

        // 关于
        case R.id.textview_about:
            Intents.startAboutActivity(this);
            break;

        // 退出登录
        case R.id.btn_split:
            logout();
            break;

        default:
            break;
        }

    }

    /** 退出登录 */
    private void logout() {
        // Folders are cleared through a local task while user info is removed right away; the
        // result code is set before finish so the caller receives it.
        RemoveAllFoldersLocalTask removeAllFoldersLocalTask = new RemoveAllFoldersLocalTask();
        removeAllFoldersLocalTask.execute();

        UserInfoSetting.removeAll();
        // 通知主界面已退出登录
        setResult(XGConstants.RESULT_CODE_MAIN_TO_SETTING_LOGOUT);
        // Closes directly instead of through finishActivity, so a changed description setting is
        // not reported and the logout result stands alone.
        finish();
        overridePendingTransition(R.anim.hold, R.anim.normal_push_top_to_bottom_out);

    }

    /** 首先缓存是否显示~描述~的标识 ，只有退出设置界面的时候查看当前设置的值与原先缓存的值是否一致，如果不一致，通知主界面更新列表设置。 */
    private void initializeSettingValue() {
        isShowDescriptionFlag = ArticleListSetting.getIsShowDescription();
    }
}
