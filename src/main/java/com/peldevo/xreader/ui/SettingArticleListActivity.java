/*
 * Lets the user view and change two article-list settings, whether descriptions are shown and how
 * many articles load, and writes each change straight to ArticleListSetting. onCreate binds the
 * views, fills them from the stored values and wires every clickable element to the activity's
 * single onClick. The description row flips the stored flag and the check mark. The load-count row
 * opens a dialog of three levels, and picking one saves that level, refreshes the count text and
 * closes the dialog.
 */
package com.peldevo.xreader.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.peldevo.xreader.R;
import com.peldevo.xreader.store.setting.ArticleListSetting;

/**
 * The action-bar home label and both setting rows share this one click listener, so onClick tells
 * them apart by view id.
 */
public class SettingArticleListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Clicking this row toggles the stored description flag, and the CheckedTextView below only
     * shows that flag.
     */
    private RelativeLayout layoutIsShowDescription;
    private CheckedTextView checkedTextViewIsShowDescription;

    private RelativeLayout layoutArticleLoadCount;
    private TextView textViewArticleLoadCountDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view, action bar and stored values are all set up before the base class's
        // onCreate runs, so every view already exists and is filled at that point.
        setContentView(R.layout.setting_article_list);
        initializeActionBar();
        initializeView();
        initializeValue();
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("InlinedApi")
    private void initializeActionBar() {
        // Replaces the default action bar content with a custom layout holding a title and a home
        // label, and the home label closes this screen through onClick.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.action_bar_default_customview);
        View customView = getSupportActionBar().getCustomView();
        TextView title = (TextView) customView.findViewById(R.id.textview_title);
        title.setText(R.string.setting_article_list_set);

        TextView textViewHome = (TextView) customView.findViewById(R.id.textview_home);
        textViewHome.setOnClickListener(this);
    }

    private void initializeView() {
        layoutIsShowDescription = (RelativeLayout) findViewById(R.id.layout_is_show_description);
        // The listener is attached only if the row exists in the inflated layout.
        if (layoutIsShowDescription != null) {
            layoutIsShowDescription.setOnClickListener(this);
        }
        checkedTextViewIsShowDescription = (CheckedTextView) findViewById(R.id.checkedtextview_is_show_description);

        layoutArticleLoadCount = (RelativeLayout) findViewById(R.id.layout_article_load_count);
        if (layoutArticleLoadCount != null) {
            layoutArticleLoadCount.setOnClickListener(this);
        }
        textViewArticleLoadCountDesc = (TextView) findViewById(R.id.textview_article_load_count_desc);
    }

    private void initializeValue() {
        // Seeds the check mark from the stored flag, and later toggles read the store again rather
        // than this view.
        checkedTextViewIsShowDescription.setChecked(ArticleListSetting.getIsShowDescription());
        initializeArticleLoadCount();
    }

    private void initializeArticleLoadCount() {
        // Shows the count for the current level as a plain number, and is also called after a
        // dialog choice to refresh the row.
        if (textViewArticleLoadCountDesc != null) {
            textViewArticleLoadCountDesc.setText(Integer.toString(ArticleListSetting.getArticleLoadCount()));
        }
    }

    @Override
    public void finishActivity() {
        // This screen finishes with a hold animation for the screen beneath and a top-to-bottom
        // push-out for itself.
        finish();
        overridePendingTransition(R.anim.hold, R.anim.normal_push_top_to_bottom_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.textview_home:
            this.finishActivity();
            break;
        case R.id.layout_is_show_description:
            changedIsShowDescription();
            break;
        case R.id.layout_article_load_count:
            showArticleLoadCountDialog();
            break;
        default:

            break;
        }
    }

    /**
     * Inverts the stored value, not the view's checked state, and writes the result to both, e.g.
     * stored true gives an unchecked view and false saved.
     */
    private void changedIsShowDescription() {
        boolean isShowDescription;
        if (ArticleListSetting.getIsShowDescription()) {
            isShowDescription = false;
        } else {
            isShowDescription = true;
        }
        checkedTextViewIsShowDescription.setChecked(isShowDescription);
        ArticleListSetting.setIsShowDesciption(isShowDescription);
    }

    private void showArticleLoadCountDialog() {
        // Inflated with no parent because the AlertDialog supplies the container.
        View view = LayoutInflater.from(this).inflate(R.layout.setting_panel_article_load_count, null);
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radiogroup_artilce_load_count);
        RadioButton radioButtonLevel0 = (RadioButton) radioGroup.findViewById(R.id.radiobutton_level_0);
        // Each of the three buttons is labelled with the count for its level index 0, 1 or 2.
        radioButtonLevel0.setText(Integer.toString(ArticleListSetting.getArticleLoadCount(0)));
        RadioButton radioButtonLevel1 = (RadioButton) radioGroup.findViewById(R.id.radiobutton_level_1);
        radioButtonLevel1.setText(Integer.toString(ArticleListSetting.getArticleLoadCount(1)));
        RadioButton radioButtonLevel2 = (RadioButton) radioGroup.findViewById(R.id.radiobutton_level_2);
        radioButtonLevel2.setText(Integer.toString(ArticleListSetting.getArticleLoadCount(2)));
        // Flags 0 and 1 check their own button, and any other value checks level 2.
        if (ArticleListSetting.getArticleLoadCountFlag() == 0) {
            radioButtonLevel0.setChecked(true);
        } else if (ArticleListSetting.getArticleLoadCountFlag() == 1) {
            radioButtonLevel1.setChecked(true);
        } else {
            radioButtonLevel2.setChecked(true);
        }

        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);

        // show() returns the dialog, so the listeners below can close it.
        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.setting_article_load_count)
                                                                 .setView(view)
                                                                 .show();
        // Attached only after the initial setChecked above, so preselecting the current level
        // saves nothing and does not close the dialog, and re-picking the checked level fires
        // nothing, which leaves cancel as the way out.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the button id back to a level index, and any unmatched id is saved as level
                // 2.
                if (checkedId == R.id.radiobutton_level_0) {
                    ArticleListSetting.setArticleLoadCountFlag(0);
                } else if (checkedId == R.id.radiobutton_level_1) {
                    ArticleListSetting.setArticleLoadCountFlag(1);
                } else {
                    ArticleListSetting.setArticleLoadCountFlag(2);
                }
                initializeArticleLoadCount();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        // Cancel closes the dialog without touching the stored flag.
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }
}
