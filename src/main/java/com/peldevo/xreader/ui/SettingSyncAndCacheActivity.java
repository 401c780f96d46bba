/*
 * Lets the user set how many articles sync per feed and per folder, and clear the whole article
 * cache. Each row opens a radio dialog or a confirmation, and each choice is written to
 * SyncAndCacheSetting before the row text is refreshed. Lowering the per-feed count first runs a
 * background task that trims the cache, and the new level is saved only if that task succeeds.
 * lastSyncCountByFeed holds the feed count last displayed, and it is the value a new choice is
 * compared with. Background tasks report back through AsyncLocalTaskListener callbacks, which show
 * a loading dialog before they run and dismiss it once they finish.
 */
package com.peldevo.xreader.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.peldevo.xreader.R;
import com.peldevo.xreader.model.Folder;
import com.peldevo.xreader.store.setting.SyncAndCacheSetting;
import com.peldevo.xreader.task.local.AsyncLocalTaskListener;
import com.peldevo.xreader.task.local.ClearCacheAndUpdateUnreadNumLocalTask;
import com.peldevo.xreader.task.local.db.ClearArticleCacheLocalTask;
import com.peldevo.xreader.utils.ToastUtils;

public class SettingSyncAndCacheActivity extends BaseActivity implements View.OnClickListener {
    private TextView textViewArticleSyncCountByFeedValue;
    private TextView textViewArticleSyncCountByFolderValue;
    private RelativeLayout layoutArticleSyncCountByFeed;
    private RelativeLayout layoutArticleSyncCountByFolder;
    private RelativeLayout layoutClearCache;
    /**
     * Feed sync count last shown, compared with a newly chosen count to decide whether cached
     * articles must be trimmed first.
     */
    private int lastSyncCountByFeed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.setting_sync_and_cache);
        super.onCreate(savedInstanceState);

        // initializeValue must follow initializeView, since it writes into the text views found
        // there.
        initializeView();
        initializeValue();
        initializeActionBar();
    }

    private void initializeView() {
        layoutArticleSyncCountByFeed = (RelativeLayout) findViewById(R.id.layout_article_sync_count_by_feed);
        textViewArticleSyncCountByFeedValue = (TextView) findViewById(R.id.textview_article_sync_count_by_feed_value);
        // No null checks here, so the layout must contain all three rows and both value labels.
        layoutArticleSyncCountByFeed.setOnClickListener(this);

        layoutArticleSyncCountByFolder = (RelativeLayout) findViewById(R.id.layout_article_sync_count_by_folder);
        textViewArticleSyncCountByFolderValue = (TextView) findViewById(R.id.textview_article_sync_count_by_folder_value);
        layoutArticleSyncCountByFolder.setOnClickListener(this);

        layoutClearCache = (RelativeLayout) findViewById(R.id.layout_clear_cache);
        layoutClearCache.setOnClickListener(this);
    }

    private void initializeValue() {
        initializeSyncCountByFeed();
        initializeSyncCountByFolder();
    }

    private void initializeSyncCountByFolder() {
        // Shown in parentheses with a leading space, e.g. a count of 50 displays as " (50)".
        textViewArticleSyncCountByFolderValue.setText(" (" + Integer.toString(SyncAndCacheSetting.getArticleSyncCountByFolder()) + ")");
    }

    private void initializeSyncCountByFeed() {
        // Stores the count before displaying it, so lastSyncCountByFeed always matches the feed
        // value on screen after each refresh.
        lastSyncCountByFeed = SyncAndCacheSetting.getArticleSyncCountByFeed();
        textViewArticleSyncCountByFeedValue.setText(" (" + Integer.toString(lastSyncCountByFeed) + ")");
    }

    @Override
    public void finishActivity() {
        finish();
        overridePendingTransition(R.anim.hold, R.anim.normal_push_top_to_bottom_out);
    }

    @SuppressLint("InlinedApi")
    private void initializeActionBar() {
        // Same custom action bar as the other settings screens, with its home label routed to
        // onClick.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.action_bar_default_customview);
        View customView = getSupportActionBar().getCustomView();
        TextView title = (TextView) customView.findViewById(R.id.textview_title);
        title.setText(R.string.setting_sync_and_cache_desc);

        TextView textViewHome = (TextView) customView.findViewById(R.id.textview_home);
        textViewHome.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Ids not listed fall through and are ignored.
        switch (v.getId()) {
        case R.id.textview_home:
            this.finishActivity();
            break;
        case R.id.layout_article_sync_count_by_feed:
            showSyncCountByFeedDialog();
            break;
        case R.id.layout_article_sync_count_by_folder:
            showSyncCountByFolderDialog();
            break;
        case R.id.layout_clear_cache:
            confirmClearCache();
            break;
        default:
            break;
        }
    }

    private void showSyncCountByFeedDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.setting_panel_article_sync_by_feed, null);
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radiogroup_artilce_sync_by_feed);
        RadioButton radioButtonLevel0 = (RadioButton) radioGroup.findViewById(R.id.radiobutton_level_0);
        // The four buttons are labelled with the feed counts for levels 0 to 3.
        radioButtonLevel0.setText(Integer.toString(SyncAndCacheSetting.getArticleSyncCountByFeed(0)));
        RadioButton radioButtonLevel1 = (RadioButton) radioGroup.findViewById(R.id.radiobutton_level_1);
        radioButtonLevel1.setText(Integer.toString(SyncAndCacheSetting.getArticleSyncCountByFeed(1)));
        RadioButton radioButtonLevel2 = (RadioButton) radioGroup.findViewById(R.id.radiobutton_level_2);
        radioButtonLevel2.setText(Integer.toString(SyncAndCacheSetting.getArticleSyncCountByFeed(2)));
        RadioButton radioButtonLevel3 = (RadioButton) radioGroup.findViewById(R.id.radiobutton_level_3);
        radioButtonLevel3.setText(Integer.toString(SyncAndCacheSetting.getArticleSyncCountByFeed(3)));
        // A flag outside 0 to 3 falls back to checking level 0.
        int currentValue = SyncAndCacheSetting.getArticleSyncCountByFeedFlag();
        if (currentValue == 0) {
            radioButtonLevel0.setChecked(true);
        } else if (currentValue == 1) {
            radioButtonLevel1.setChecked(true);
        } else if (currentValue == 2) {
            radioButtonLevel2.setChecked(true);
        } else if (currentValue == 3) {
            radioButtonLevel3.setChecked(true);
        } else {
            radioButtonLevel0.setChecked(true);
        }

        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);

        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.setting_article_sync_count_by_feed)
                                                                 .setView(view)
                                                                 .show();
        // Registered after preselection, so the initial check does not trigger a save, and a
        // choice passes its level index on and closes this dialog at once, even while a cache task
        // then runs.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Stays 0 if the checked id matches none of the four buttons.
                int changeValue = 0;
                if (checkedId == R.id.radiobutton_level_0) {
                    changeValue = 0;
                } else if (checkedId == R.id.radiobutton_level_1) {
                    changeValue = 1;
                } else if (checkedId == R.id.radiobutton_level_2) {
                    changeValue = 2;
                } else if (checkedId == R.id.radiobutton_level_3) {
                    changeValue = 3;
                }
                changedSyncCountByFeed(changeValue);

                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Compares the count for the chosen level with lastSyncCountByFeed. A lower count runs
     * ClearCacheAndUpdateUnreadNumLocalTask with the new limit and saves the flag only when the
     * task reports success, while an equal or higher count is saved at once. For example, with 200
     * shown, a level worth 100 starts the task, and a level worth 200 or 500 does not.
     */
    private void changedSyncCountByFeed(final int changeValue) {
        int newSyncCountByFeed = SyncAndCacheSetting.getArticleSyncCountByFeed(changeValue);
        if (newSyncCountByFeed < lastSyncCountByFeed) {
            ClearCacheAndUpdateUnreadNumLocalTask localTask = new ClearCacheAndUpdateUnreadNumLocalTask(newSyncCountByFeed);
            localTask.setAsyncLocalTaskListener(new AsyncLocalTaskListener<Boolean>() {
                @Override
                public void PreLocalTaskExecute() {
                    // The loading dialog stays up until PostLocalTaskExecute dismisses it.
                    showLoadingDialog("正在处理缓存..", false, null);
                }

                @Override
                public void PostLocalTaskExecute(Boolean isSuccess) {
                    // On failure the old flag and display are kept and a toast is shown, and the
                    // loading dialog is dismissed on both paths.
                    if (isSuccess) {
                        SyncAndCacheSetting.setArticleSyncCountByFeedFlag(changeValue);
                        initializeSyncCountByFeed();
                        // The folder row is refreshed as well, because its level 3 is labelled as
                        // following the feed count.
                        initializeSyncCountByFolder();
                    } else {
                        ToastUtils.toastShow("修改失败,请稍后再试");
                    }
                    dismissLoadingDialog();
                }
            });

            localTask.execute();
        } else {
            // No trimming is needed when the limit grows or stays the same, so the level is saved
            // right away.
            SyncAndCacheSetting.setArticleSyncCountByFeedFlag(changeValue);
            initializeSyncCountByFeed();
            initializeSyncCountByFolder();
        }
    }

    private void showSyncCountByFolderDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.setting_panel_article_sync_by_folder, null);
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radiogroup_artilce_sync_by_folder);
        RadioButton radioButtonLevel0 = (RadioButton) radioGroup.findViewById(R.id.radiobutton_level_0);
        radioButtonLevel0.setText(Integer.toString(SyncAndCacheSetting.getArticleSyncCountByFolder(0)));
        RadioButton radioButtonLevel1 = (RadioButton) radioGroup.findViewById(R.id.radiobutton_level_1);
        radioButtonLevel1.setText(Integer.toString(SyncAndCacheSetting.getArticleSyncCountByFolder(1)));
        RadioButton radioButtonLevel2 = (RadioButton) radioGroup.findViewById(R.id.radiobutton_level_2);
        radioButtonLevel2.setText(Integer.toString(SyncAndCacheSetting.getArticleSyncCountByFolder(2)));
        RadioButton radioButtonLevel3 = (RadioButton) radioGroup.findViewById(R.id.radiobutton_level_3);
        // Level 3 gets a fixed label instead of a number because it is labelled as matching the
        // feed sync count.
        radioButtonLevel3.setText("与频道同步条目一致");
        int currentValue = SyncAndCacheSetting.getArticleSyncCountByFolderFlag();
        if (currentValue == 0) {
            radioButtonLevel0.setChecked(true);
        } else if (currentValue == 1) {
            radioButtonLevel1.setChecked(true);
        } else if (currentValue == 2) {
            radioButtonLevel2.setChecked(true);
        } else if (currentValue == 3) {
            radioButtonLevel3.setChecked(true);
        } else {
            radioButtonLevel0.setChecked(true);
        }

        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);

        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.setting_article_sync_count_by_folder)
                                                                 .setView(view)
                                                                 .show();
        // Folder choices are saved directly with no cache task, and only the folder row is
        // refreshed.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Stays 0 if the checked id matches none of the four buttons.
                int changeValue = 0;
                if (checkedId == R.id.radiobutton_level_0) {
                    changeValue = 0;
                } else if (checkedId == R.id.radiobutton_level_1) {
                    changeValue = 1;
                } else if (checkedId == R.id.radiobutton_level_2) {
                    changeValue = 2;
                } else if (checkedId == R.id.radiobutton_level_3) {
                    changeValue = 3;
                }

                SyncAndCacheSetting.setArticleSyncCountByFolderFlag(changeValue);
                initializeSyncCountByFolder();

                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    private void doClearCache() {
        // Runs the cache-clearing task with the all-items folder id, and the Boolean result
        // decides between the success and failure toast.
        ClearArticleCacheLocalTask localTask = new ClearArticleCacheLocalTask(true, Folder.ALL_ITEM_FOLDER_ID);
        localTask.setAsyncLocalTaskListener(new AsyncLocalTaskListener<Boolean>() {
            @Override
            public void PreLocalTaskExecute() {
                showLoadingDialog("清理缓存中..", false, null);
            }

            @Override
            public void PostLocalTaskExecute(Boolean result) {
                String tip = "";
                if (result) {
                    tip = "缓存清理成功";
                } else {
                    tip = "缓存清理失败,请稍后再试";
                }
                ToastUtils.toastShow(tip);
                // Dismissed after the toast on both outcomes.
                dismissLoadingDialog();
            }
        });
        localTask.execute();
    }

    private void confirmClearCache() {
        String msg = "确认清理所有缓存?";
        // Built with create() so the message, buttons and cancelability can be set before show().
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setMessage(msg);
        // Not cancelable, so the back key does not close it and only the two buttons do.
        dialog.setCancelable(false);
        // The positive button starts the clear, and pressing either button also closes the dialog.
        dialog.setButton(AlertDialog.BUTTON1, "是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                doClearCache();
            }
        });
        // Its listener is empty, so pressing it only closes the dialog.
        dialog.setButton(AlertDialog.BUTTON2, "否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        dialog.show();
    }
}
