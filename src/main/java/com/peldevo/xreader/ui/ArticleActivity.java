/*
 * Shows a shared list of articles one at a time and lets the user swipe between them, using two
 * WebViews inside a ViewFlipper that take turns as the visible page. The article list comes from
 * the App instance, and the starting index comes from the saved state or the launching intent. At
 * start both WebViews load the HTML template for the current article, and each page reports back
 * through the "XG" JavaScript bridge. Swiping is allowed only after both pages have reported. A
 * swipe shifts the flipper index and the article index together with wraparound, pushes the new
 * article into the incoming WebView through JavaScript, and when the slide-in animation ends it
 * refreshes the title, the read mark and the menu items. Favourite and read changes are recorded
 * in the sync services' memory and are synced when the activity finishes.
 */
package com.peldevo.xreader.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.peldevo.xreader.App;
import com.peldevo.xreader.R;
import com.peldevo.xreader.XGConstants;
import com.peldevo.xreader.adapter.CommonAdapter;
import com.peldevo.xreader.helper.ArticleTemplateHelper;
import com.peldevo.xreader.helper.PopupWindowHelper;
import com.peldevo.xreader.model.Article;
import com.peldevo.xreader.model.SyncReadType;
import com.peldevo.xreader.service.SyncArticleOfFavService;
import com.peldevo.xreader.service.SyncArticleOfReadService;
import com.peldevo.xreader.store.setting.ArticleSetting;
import com.peldevo.xreader.task.http.AsyncHttpTaskListener;
import com.peldevo.xreader.task.http.GetReadabilityContentHttpTask;
import com.peldevo.xreader.task.http.XGResult;
import com.peldevo.xreader.task.http.XGResultState;
import com.peldevo.xreader.task.http.bundle.GetArticleOriginalBundle;
import com.peldevo.xreader.utils.ToastUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Implements OnClickListener so that one onClick handles both the home text in the action bar and
 * the plus and minus images of the font-size panel.
 */
public class ArticleActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Item ids passed to optionsMenu.add and matched again in onOptionsItemSelected; the fav and
     * read items are later looked up by id to swap their title and icon.
     */
    private static final int MENU_ID_SHARE = 1;
    private static final int MENU_ID_FAV_STATE = 2;
    private static final int MENU_ID_FONT_SETTING = 3;
    private static final int MENU_ID_READ_STATE = 4;

    private TextView textViewTitle;
    private ViewFlipper viewFlipper;

    private Menu optionsMenu;

    private ArrayList<Article> articles;
    private String feedName = null;
    private int currentArticleIndex = 0;

    /**
     * Ids the user has explicitly marked unread in this activity, so that swiping back to such an
     * article does not mark it read again. Created lazily and never persisted.
     */
    private ArrayList<String> remainUnreadIds;

    /**
     * Index of the WebView and loading layout currently shown; it must stay in step with the
     * ViewFlipper's displayed child, which goPre/goNextLayoutOfViewFlipper ensure by changing both
     * together.
     */
    private int currentViewFlipperIndex = 0;

    private ArrayList<WebView> webViews;
    /**
     * Counts domLoaded callbacks from the pages; it reaches webViews.size(), which is 2, once both
     * templates have loaded.
     */
    private int initializedWebViewCount;

    private GestureDetector gestureDetector;

    private int currentFontSize;

    private ArrayList<RelativeLayout> loadingLayouts;
    /**
     * Holds the pending fade of the loading cover; it is non-null only until that fade ends, so a
     * swipe can cancel it.
     */
    private Animation toHideLoadingStateAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article);
        // Articles and the index must be set first, because initializeView and the action bar
        // title both read the current article.
        initializeArticles(savedInstanceState);
        initializeFontSize();
        initializeView();
        initializeGestureDetector();
        initializeActionBar();
        // The first article shown is marked read here; later articles are marked when each flip's
        // slide-in animation ends.
        markCurrentArticleAsRead();
    }

    private void initializeView() {
        currentViewFlipperIndex = 0;
        loadingLayouts = new ArrayList<RelativeLayout>();
        RelativeLayout layout_0 = (RelativeLayout) findViewById(R.id.layout_loading_0);
        RelativeLayout layout_1 = (RelativeLayout) findViewById(R.id.layout_loading_1);
        loadingLayouts.add(layout_0);
        loadingLayouts.add(layout_1);
        
        webViews = new ArrayList<WebView>();
        WebView webView_0 = (WebView) findViewById(R.id.webview_0);
        WebView webView_1 = (WebView) findViewById(R.id.webview_1);
        webViews.add(webView_0);
        webViews.add(webView_1);

        // Both WebViews start with the same article; the hidden one is overwritten through
        // refreshArticleContent just before it is flipped into view.
        initializeWebView(webView_0, getCurrentArticle());
        initializeWebView(webView_1, getCurrentArticle());

        viewFlipper = (ViewFlipper) findViewById(R.id.flipper);
    }

    // Shows "feedName(current/total)" in the action bar title
    private void refreshCustomViewTitle() {
        // Example: feedName "Tech" with index 2 of 10 articles gives "Tech(3/10)". Nothing is set
        // when the feed name is missing or the list is empty.
        if (articles != null && !articles.isEmpty() && feedName != null) {
            String title = feedName + "(" + Integer.toString(currentArticleIndex + 1) + "/"
                    + Integer.toString(articles.size()) + ")";
            textViewTitle.setText(title);
        }
    }
    
    @SuppressLint("InlinedApi")
    private void initializeActionBar() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.action_bar_default_customview); 
        
        View customView = getSupportActionBar().getCustomView();
        textViewTitle = (TextView) customView.findViewById(R.id.textview_title);
        refreshCustomViewTitle();
        TextView textviewHome = (TextView) customView.findViewById(R.id.textview_home);
        textviewHome.setOnClickListener(this);
        
        initializeActionBarSplitBg();
    }

    private void initializeArticles(Bundle savedInstanceState) {
        // The article list is passed through the App instance, not the intent, so only the feed
        // name and index need saving across a restart. The cast is unchecked.
        articles = (ArrayList<Article>) App.getInstance().get(XGConstants.APP_INSTANCE_CURRENT_ARTICLES);
        // Saved state wins over the intent, so a recreated activity keeps the article the user had
        // reached rather than the one it was opened with.
        if (savedInstanceState != null) {
            feedName = savedInstanceState.getString(XGConstants.SAVE_INSTANCE_CURRENT_FEED_NAME);
            currentArticleIndex = savedInstanceState.getInt(XGConstants.SAVE_INSTANCE_CURRENT_ARTICLE_INDEX);
        } else {
            Intent intent = getIntent();
            feedName = intent.getStringExtra(XGConstants.SAVE_INSTANCE_CURRENT_FEED_NAME);
            currentArticleIndex = intent.getIntExtra(XGConstants.SAVE_INSTANCE_CURRENT_ARTICLE_INDEX, 0);
        }
    }

    /**
     * Returns null for an empty list or an out-of-range index, for example index 5 with 3
     * articles; every caller checks for null.
     */
    private Article getCurrentArticle() {
        return articles != null && !articles.isEmpty() && currentArticleIndex >= 0 && currentArticleIndex < articles.size() ? articles
                .get(currentArticleIndex) : null;
    }

    private boolean canGoPreArticle() {
        boolean canGo = false;
        if (articles != null && !articles.isEmpty()) {
            // Wraps around: with 3 articles, index 0 goes to 2. The check fails only for a single
            // article, where the previous index equals the current one (0 == 0).
            int preArticleIndex = (currentArticleIndex - 1 + articles.size()) % articles.size();
            if (preArticleIndex != currentArticleIndex) {
                canGo = true;
            }
        }
        return canGo;
    }

    private boolean canGoNextArticle() {
        boolean canGo = false;
        if (articles != null && !articles.isEmpty()) {
            // Adding articles.size() does not change the result for a valid index. With 3
            // articles, index 2 wraps to 0; with one article there is nowhere to go.
            int nextArticleIndex = (currentArticleIndex + 1 + articles.size()) % articles.size();
            if (nextArticleIndex != currentArticleIndex) {
                canGo = true;
            }
        }
        return canGo;
    }

    /**
     * Cancels the delayed fade started by hideCurrentLoadingLayout if it is still pending, before
     * a swipe shows a new cover.
     */
    private void checkToStopHideAnimation() {
        if (toHideLoadingStateAnimation != null) {
            toHideLoadingStateAnimation.cancel();
        }
    }

    private void hideCurrentLoadingLayout() {
        // Posted to the UI thread because the caller is the JavaScript bridge, whose methods the
        // WebView invokes off the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toHideLoadingStateAnimation = new AlphaAnimation(1, 0);
                toHideLoadingStateAnimation.setDuration(200L);
                // The cover stays for 400 ms, then fades over 200 ms.
                toHideLoadingStateAnimation.setStartOffset(400);
                toHideLoadingStateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        toHideLoadingStateAnimation = null;
                        // The index is read when the fade ends, not when it starts. The cover is
                        // then held at alpha 0 by a fill-after animation, since the fade itself
                        // does not fill after and would otherwise snap back to visible.
                        setAlpha(loadingLayouts.get(currentViewFlipperIndex), 0);
                    }
                });
                loadingLayouts.get(currentViewFlipperIndex).startAnimation(toHideLoadingStateAnimation);
            }
        });
    }
    
    private void showPreLoadingLayout() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With two layouts, index 0 gives 1 and index 1 gives 0. This puts a cover over
                // the page about to slide in, so the previous article never flashes before the new
                // content is set.
                int preIndex = (currentViewFlipperIndex - 1 + loadingLayouts.size()) % loadingLayouts.size();
                setAlpha(loadingLayouts.get(preIndex), 1);
            }
        });
    }

    private void showNextLoadingLayout() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int nextIndex = (currentViewFlipperIndex + 1) % loadingLayouts.size();
                setAlpha(loadingLayouts.get(nextIndex), 1);
            }
        });
    }
    
    /**
     * Sets the alpha by starting a zero-length AlphaAnimation with fillAfter, which keeps the
     * layout at that alpha after it ends. Starting it replaces any animation already running on
     * the layout.
     */
    private void setAlpha(RelativeLayout layout, float alpha) {
        Animation a = new AlphaAnimation(alpha, alpha);
        a.setDuration(0);
        a.setFillAfter(true);
        layout.startAnimation(a);
    }
    
    @SuppressLint("SetJavaScriptEnabled")
    private void initializeWebView(WebView webView, Article article) {
        if (webView != null) {
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            webView.getSettings().setJavaScriptEnabled(true);
            // Page script reaches JSJavaBridge under the name "XG", for load and content-set
            // callbacks and for the original-page and readability actions.
            webView.addJavascriptInterface(new JSJavaBridge(), "XG");
            String content;
            if (article == null) {
                content = ArticleTemplateHelper.getEmptyContent();
            } else {
                content = ArticleTemplateHelper.getArticleContent(article.getTitle(), article.getShowTime(),
                        article.getFeedName(), article.getContent());
            }
            // The HTML string is loaded with no base URL; a null article gets the empty template.
            webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        }
    }

    private WebView getCurrentWebView() {
        return currentViewFlipperIndex < webViews.size() && currentViewFlipperIndex >= 0 ? getTargetWebView(currentViewFlipperIndex) : null;
    }
    
    private WebView getTargetWebView(int targetIndex) {
        return webViews != null && !webViews.isEmpty() && targetIndex < webViews.size() && targetIndex >= 0 ? webViews.get(targetIndex) : null;
    }
    
    private void increseInitializedWebViewCount() {
        // Locked because domLoaded increments from the WebView's bridge thread while the UI thread
        // reads the count in hasWebViewInitialized.
        synchronized (ArticleActivity.class) {
            initializedWebViewCount++;
        }
    }
    
    private int getInitializedWebViewCount() {
        synchronized (ArticleActivity.class) {
            return initializedWebViewCount;
        }
    }
    
    private boolean hasWebViewInitialized() {
        // Until every WebView has reported domLoaded, swipes are swallowed and font changes are
        // not pushed to the pages.
        return webViews != null && getInitializedWebViewCount() == webViews.size();
    }
        
    /**
     * Attaches to whichever in-animation was just installed by setGoPre/NextAnimation. When the
     * incoming page finishes sliding in, currentArticleIndex already points at the new article, so
     * the title, read mark and menus refresh for it.
     */
    private void setAnimationListener() {
        if (viewFlipper != null) {
            viewFlipper.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    refreshCustomViewTitle();
                    markCurrentArticleAsRead();
                    refreshFavMenu();
                    refreshReadMenu();
                }
            });
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Normal dispatch runs first so the WebView still scrolls and clicks, but the gesture
        // detector's return value replaces the result, so it sees every event even when the
        // WebView consumes it.
        boolean result = super.dispatchTouchEvent(ev);
        if (gestureDetector != null) {
            result = gestureDetector.onTouchEvent(ev);
        }
        return result;
    }

    private void setGoPreAnimation() {
        viewFlipper.setInAnimation(App.getInstance(), R.anim.article_push_left_to_right_in);
        viewFlipper.setOutAnimation(App.getInstance(), R.anim.article_push_left_to_right_out);
        setAnimationListener();
    }

    private void setGoNextAnimation() {
        viewFlipper.setInAnimation(App.getInstance(), R.anim.article_push_right_to_left_in);
        viewFlipper.setOutAnimation(App.getInstance(), R.anim.article_push_right_to_left_out);
        setAnimationListener();
    }

    private void initializeGestureDetector() {
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 != null && e2 != null) {
                    // Distances are in pixels from the fling's start to its end, cast down to int.
                    int yDistance = (int) (e2.getY() - e1.getY());
                    int xDistance = (int) (e2.getX() - e1.getX());
                    // A swipe counts when it moves more than 120 px sideways with under 80 px of
                    // vertical drift. Example: from x=100 to x=300 with 30 px of drift is a
                    // rightward swipe, which goes to the previous article.
                    if (xDistance > 120 && Math.abs(yDistance) < 80) { //pre article
                        if (!hasWebViewInitialized()) {
                            return true;
                        }
                        if (canGoPreArticle()) {
                            // The order matters: the animation, and with it the end listener, is
                            // set before flipping; any pending fade is cancelled so it cannot hide
                            // the new cover; the incoming page is covered; then the content is
                            // swapped and shown.
                            setGoPreAnimation();
                            checkToStopHideAnimation();
                            showPreLoadingLayout();
                            goPreLayoutOfViewFlipper();
                        }
                    } else if (xDistance < -120 && Math.abs(yDistance) < 80) { //next article
                        if (!hasWebViewInitialized()) {
                            return true;
                        }
                        if (canGoNextArticle()) {
                            setGoNextAnimation();
                            checkToStopHideAnimation();
                            showNextLoadingLayout();
                            goNextLayoutOfViewFlipper();
                        }
                    } else if (yDistance > 260) { //go back list page
                        WebView webView = getCurrentWebView();
                        if (webView != null && webView.getScrollY() <= 1) {
                            finishActivity();
                        }
                    }
                }
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        });
    }

    private void goPreLayoutOfViewFlipper() {
        if (webViews != null && !webViews.isEmpty() && articles != null && !articles.isEmpty()) {
            // The flipper index and article index move back together, and the new article is
            // injected into the WebView that showPrevious is about to reveal. This works because
            // the flipper has the same two children in the same order as webViews.
            currentViewFlipperIndex = (currentViewFlipperIndex - 1 + webViews.size()) % webViews.size();
            currentArticleIndex = (currentArticleIndex - 1 + articles.size()) % articles.size();
            refreshArticleContent();
            viewFlipper.showPrevious();
        }
    }

    private void goNextLayoutOfViewFlipper() {
        if (webViews != null && !webViews.isEmpty() && articles != null && !articles.isEmpty()) {
            // The next-direction counterpart. With two WebViews, index 1 wraps to 0, matching
            // showNext's wrap to the first child.
            currentViewFlipperIndex = (currentViewFlipperIndex + 1) % webViews.size();
            currentArticleIndex = (currentArticleIndex + 1) % articles.size();
            refreshArticleContent();
            viewFlipper.showNext();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the feed name and index are saved; the articles are read again from the App
        // instance in initializeArticles.
        outState.putString(XGConstants.SAVE_INSTANCE_CURRENT_FEED_NAME, feedName);
        outState.putInt(XGConstants.SAVE_INSTANCE_CURRENT_ARTICLE_INDEX, currentArticleIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void finishActivity() {
        // Flushes the in-memory favourite and read changes before closing, then slides the
        // activity out downward.
        SyncArticleOfFavService.getInstance().sync(true);
        SyncArticleOfReadService.getInstance().sync(SyncReadType.ExitArticle);
        finish();
        overridePendingTransition(R.anim.hold, R.anim.normal_push_top_to_bottom_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.textview_home:
            finishActivity();
            break;
        case R.id.imageview_des:
            decreaseFontSize();
            break;
        case R.id.imageview_add:
            increaseFontSize();
            break;
        default:
            break;
        }
    }
    
    /**
     * Rebuilds the whole menu for the current article, with the fav and read items showing its
     * present state. Nothing is added when there is no current article, for example when the list
     * is empty.
     */
    private void initializeOptionsMenu() {
        if (optionsMenu != null) {
            Article currentArticle = getCurrentArticle();
            if (currentArticle != null) {
                optionsMenu.clear();
                optionsMenu.add(Menu.NONE, MENU_ID_SHARE, 0, getString(R.string.menu_title_share)).setIcon(R.drawable.menu_icon_article_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (currentArticle.isFav()) {
                    optionsMenu.add(Menu.NONE, MENU_ID_FAV_STATE, 0, getString(R.string.menu_title_unfav)).setIcon(R.drawable.menu_icon_article_favs).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                } else {
                    optionsMenu.add(Menu.NONE, MENU_ID_FAV_STATE, 0, getString(R.string.menu_title_fav)).setIcon(R.drawable.menu_icon_article_unfavs).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                }
                if (currentArticle.isRead()) {
                    optionsMenu.add(Menu.NONE, MENU_ID_READ_STATE, 0, getString(R.string.menu_title_article_unread)).setIcon(R.drawable.menu_icon_article_read).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                } else {
                    optionsMenu.add(Menu.NONE, MENU_ID_READ_STATE, 0, getString(R.string.menu_title_article_read)).setIcon(R.drawable.menu_icon_article_unread).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                }
                optionsMenu.add(Menu.NONE, MENU_ID_FONT_SETTING, 0, getString(R.string.menu_title_font_setting)).setIcon(R.drawable.menu_icon_article_font_setting).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        initializeOptionsMenu();
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case MENU_ID_SHARE:
            shareCurrentArticle();
            break;
        case MENU_ID_FAV_STATE:
            // After toggling, the item is refreshed so its title and icon show the new state. This
            // method returns true for every item.
            changeFavState();
            refreshFavMenu();
            break;
        case MENU_ID_FONT_SETTING:
            showFontSizePanel();
            break;
        case MENU_ID_READ_STATE:
            changeReadState();
            refreshReadMenu();
            break;
        default:
            break;
        }
        return true;
    }
    
    private void refreshArticleContent() {
        Article currentArticle = getCurrentArticle();
        WebView currentWebView = getCurrentWebView();
        if (currentArticle != null && currentWebView != null) {
            // JSONObject.quote escapes quotes, backslashes and control characters, so each value
            // becomes a valid JavaScript string literal. Example: a title He said "hi" becomes
            // {"title":"He said \"hi\""}.
            String jsonTitle = "{\"title\":" + JSONObject.quote(currentArticle.getTitle()) + "}";
            String jsonTimeAndSource = "{\"time_and_source\":" + JSONObject.quote(currentArticle.getShowTime() + "  " + currentArticle.getFeedName()) + "}";
            String jsonContent = "{\"content\":" + JSONObject.quote(currentArticle.getContent()) + "}";
            // Updates the already-loaded template through script instead of reloading the page, so
            // no new domLoaded is expected.
            currentWebView.loadUrl("javascript:setAllContent(" + jsonTitle + "," + jsonTimeAndSource + "," + jsonContent + ")");
        }
    }
    
    /**
     * Replaces only the article body with the readability text; the page then calls the bridge's
     * setContentComplate, which hides the cover and the loading dialog.
     */
    private void refreshArticleContent(String content) {
        WebView currentWebView = getCurrentWebView();
        if (currentWebView != null) {
            String json = "{\"content\":" + JSONObject.quote(content) + "}";
            currentWebView.loadUrl("javascript:setContent(" + json + ")");
        }
    }
    
    /**
     * Fetches a readability version of the article URL. On success with non-empty text, the dialog
     * stays up until setContentComplate. On empty text or failure it is dismissed here, with a
     * toast only for Exception and NoNetwork states. The dialog's cancel listener does nothing.
     */
    private void refreshMainBodyByReadability() {
        Article currentArticle = getCurrentArticle();
        if (currentArticle != null) {
            GetArticleOriginalBundle bundle = new GetArticleOriginalBundle();
            bundle.url = currentArticle.getUrl();
            GetReadabilityContentHttpTask task = new GetReadabilityContentHttpTask(bundle);
            task.setAsyncHttpTaskListener(new AsyncHttpTaskListener<XGResult<String>>() {
                @Override
                public void PreTaskExecute() {
                    showLoadingDialog(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
                }

                @Override
                public void PostTaskExecute(XGResult<String> result) {
                    XGResultState state = result.getState();
                    if (state == XGResultState.Success) {
                        String content = result.getResult();
                        if (content == null || "".equals(content)) {
                            dismissLoadingDialog();
                        } else {
                            refreshArticleContent(content);
                        }
                    } else {
                        if (state == XGResultState.Exception) {
                            ToastUtils.toastShow("加载失败,请稍后再试!");
                        } else if (state == XGResultState.NoNetwork) {
                            ToastUtils.toastShow("加载失败,请检查网络设置!");
                        }
                        dismissLoadingDialog();
                    }
                }
            });
            task.execute(new String[0]);
        }
    }
    
    private void increaseFontSize() {
        // Clamped to the range MIN_FONT_SIZE..MAX_FONT_SIZE. The new size is applied to both pages
        // so that the hidden one already matches, and it is saved only when the panel is
        // dismissed.
        if (currentFontSize < ArticleSetting.MAX_FONT_SIZE) {
            currentFontSize++;
            refreshFontSizeOfWebView(currentFontSize);
        }
    }

    private void decreaseFontSize() {
        if (currentFontSize > ArticleSetting.MIN_FONT_SIZE) {
            currentFontSize--;
            refreshFontSizeOfWebView(currentFontSize);
        }
    }
    
    private void refreshFontSizeOfWebView(int fontSize) {
        // Before both pages have loaded, the script call is skipped, but currentFontSize has
        // already changed and will still be saved.
        if (webViews != null && !webViews.isEmpty() && hasWebViewInitialized()) {
            for (WebView webView : webViews) {
                webView.loadUrl("javascript:setFontSize(" + fontSize + ")");
            }
        }
    }
    
    private void showFontSizePanel() {
        WebView currentWebView = getCurrentWebView();
        if (currentWebView != null) {
            View fontSizePanel = LayoutInflater.from(this).inflate(R.layout.article_fontsize_panel, null);
    
            fontSizePanel.findViewById(R.id.imageview_add).setOnClickListener(this);
            fontSizePanel.findViewById(R.id.imageview_des).setOnClickListener(this);
    
            PopupWindow popupWindow = PopupWindowHelper.getFontSizePopupWindow(this, fontSizePanel, CommonAdapter.getFontSizePanelWidth(),
                    CommonAdapter.getFontSizePanelHeight());
            // Anchored at the bottom of the current page and raised by the action bar's height.
            popupWindow.showAtLocation(currentWebView, Gravity.BOTTOM, 0, getSupportActionBar().getHeight());
    
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Persists the size the user settled on once the panel closes, rather than on
                    // every step.
                    ArticleSetting.setFontSize(currentFontSize);
                }
            });
        }
    }

    private void initializeFontSize() {
        currentFontSize = ArticleSetting.getFontSize();
    }
    
    private void refreshFavMenu() {
        if (optionsMenu != null) {
            MenuItem favMenuItem = optionsMenu.findItem(MENU_ID_FAV_STATE);
            Article currentArticle = getCurrentArticle();
            if (favMenuItem != null && currentArticle != null) {
                if (currentArticle.isFav()) {
                    favMenuItem.setTitle(R.string.menu_title_unfav)
                            .setIcon(R.drawable.menu_icon_article_favs);
                } else {
                    favMenuItem.setTitle(R.string.menu_title_fav).setIcon(R.drawable.menu_icon_article_unfavs);
                }
            }
        }
    }
    
    /**
     * Updates the Article object in the shared list and records the change in the fav service's
     * memory; finishActivity later calls sync on that service.
     */
    private void changeFavState() {
        Article currentArticle = getCurrentArticle();
        if (currentArticle != null) {
            String favTip;
            if (currentArticle.isFav()) {
                currentArticle.setIsFav(false);
                SyncArticleOfFavService.getInstance().unFavToMemory(currentArticle.getID());
                favTip = getString(R.string.article_mark_as_unfav);
            } else {
                currentArticle.setIsFav(true);
                SyncArticleOfFavService.getInstance().favToMemory(currentArticle.getID());
                favTip = getString(R.string.article_mark_as_fav);
            }
            ToastUtils.toastShow(favTip);
        }
    }
    
    private void addToRemainUnreadIds(String articleId) {
        if (remainUnreadIds == null) {
            remainUnreadIds = new ArrayList<String>();
        }
        // Keeps the list free of duplicates; null and empty ids are ignored.
        if (articleId != null && !TextUtils.isEmpty(articleId) && !remainUnreadIds.contains(articleId)) {
            remainUnreadIds.add(articleId);
        }
    }
    
    private void deleteToRemainUnreadIds(String articleId) {
        if (remainUnreadIds == null) {
            remainUnreadIds = new ArrayList<String>();
        }
        if (articleId != null && !TextUtils.isEmpty(articleId) && remainUnreadIds.contains(articleId)) {
            remainUnreadIds.remove(articleId);
        }
    }
    
    private boolean hasRemainAsUnread(String articleId) {
        // False when the id is missing or nothing has been marked unread yet.
        return (articleId != null) && (!TextUtils.isEmpty(articleId)) && (remainUnreadIds != null) ? remainUnreadIds.contains(articleId) : false;
    }

    private void refreshReadMenu() {
        Article currentArticle = getCurrentArticle();
        if (currentArticle != null && optionsMenu != null) {
            MenuItem readMenuItem = optionsMenu.findItem(MENU_ID_READ_STATE);
            if (readMenuItem != null) {
                if (currentArticle.isRead()) {
                    readMenuItem.setTitle(R.string.menu_title_article_unread)
                            .setIcon(R.drawable.menu_icon_article_read);
                } else {
                    readMenuItem.setTitle(R.string.menu_title_article_read).setIcon(R.drawable.menu_icon_article_unread);
                }
            }
        }
    }
    
    private void changeReadState() {
        Article currentArticle = getCurrentArticle();
        if (currentArticle != null) {
            String readTip;
            if (currentArticle.isRead()) {
                // Marking unread also remembers the id, so markCurrentArticleAsRead leaves it
                // unread if the user swipes away and back. Marking read removes the id again.
                addToRemainUnreadIds(currentArticle.getID());
                currentArticle.setIsRead(false);
                SyncArticleOfReadService.getInstance().markAsUnReadToMemory(currentArticle.getFeedID(), currentArticle.getID());
                readTip = getString(R.string.article_mark_as_unread_tip);
            } else {
                deleteToRemainUnreadIds(currentArticle.getID());
                currentArticle.setIsRead(true);
                SyncArticleOfReadService.getInstance().markAsReadToMemory(currentArticle.getFeedID(), currentArticle.getID());
                readTip = getString(R.string.article_mark_as_read_tip);
            }
            ToastUtils.toastShow(readTip);
        }
    }

    /**
     * Called in onCreate and after each flip. It skips articles that are already read or that the
     * user marked unread here.
     */
    private void markCurrentArticleAsRead() {
        Article currentArticle = getCurrentArticle();
        if (currentArticle != null && !currentArticle.isRead() && !hasRemainAsUnread(currentArticle.getID())) {
            currentArticle.setIsRead(true);
            SyncArticleOfReadService.getInstance().markAsReadToMemory(currentArticle.getFeedID(), currentArticle.getID());
        }
    }
    
    private void shareCurrentArticle() {
        Article currentArticle = getCurrentArticle();
        if (currentArticle != null){
            String shareTitle = currentArticle.getTitle();
            // The shared text is the title, then the URL, then the app's share suffix string.
            String shareContent = currentArticle.getTitle() + ": " + currentArticle.getUrl() + " " + getString(R.string.article_share_from);
            Intents.callSystemShareContent(shareTitle, shareContent, this);
        }
    }
    
    /**
     * Methods called by page script through the "XG" name. They run off the UI thread, which is
     * why hideCurrentLoadingLayout posts to the UI thread.
     */
    class JSJavaBridge {

        @JavascriptInterface
        public void domLoaded() {
            // Each page reports once when its template has loaded; the cover fades only when the
            // last of the two reports.
            increseInitializedWebViewCount();
            if (hasWebViewInitialized()) {
                hideCurrentLoadingLayout();
            }
        }

        @JavascriptInterface
        public void goOriginalPage() {
            Article currentArticle = getCurrentArticle();
            if (currentArticle != null) {
                // Opens the current article's URL in an external browser.
                Intents.callSystemBrowser(currentArticle.getUrl(), ArticleActivity.this);
            }
        }

        @JavascriptInterface
        public void getOptimizedContent() {
            // Triggered from the page to replace the body with readability text through
            // refreshMainBodyByReadability.
            refreshMainBodyByReadability();
        }

        @JavascriptInterface
        public void setContentComplate() {
            // Called by the page after setContent has applied the readability text; it hides the
            // cover and the dialog shown by refreshMainBodyByReadability.
            hideCurrentLoadingLayout();
            dismissLoadingDialog();
        }
    }
}
