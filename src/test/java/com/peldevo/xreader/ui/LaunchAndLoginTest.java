/*
 * Drives the splash and login activities under Robolectric and checks where each one leads. The
 * first test launches the splash screen while signed out and expects LoginActivity next. It then
 * signs in, saves pending read and favourite marks through the two recorders and launches again,
 * expecting MainActivity, emptied recorders and ask's answers changed by the marks. The second
 * test fills the login form field by field, checks when submit can be tapped, and tries a wrong
 * password, a missing network and finally a right password. The helpers launch and nextScreen are
 * shared by both tests.
 */
package com.peldevo.xreader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Button;
import android.widget.EditText;

import com.peldevo.xreader.App;
import com.peldevo.xreader.AppTestBase;
import com.peldevo.xreader.R;
import com.peldevo.xreader.store.file.ArticleFavStateRecorder;
import com.peldevo.xreader.store.file.ArticleReadStateRecorder;
import com.peldevo.xreader.store.setting.UserInfoSetting;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The splash screen's choice and signing in. */
public class LaunchAndLoginTest extends AppTestBase {

    /** The newest article of 每日技术札记 (101): unread and no favourite in the seed. */
    private static final String ARTICLE_ID = "1713052800101";

    @Test
    public void launchOpensLoginWhenSignedOutAndMainWithMarksSentWhenSignedIn() throws Exception {
        // Nobody is signed in at the start, so the splash screen must send the user to login.
        assertEquals(LoginActivity.class.getName(), nextScreen(launch()));

        signIn();
        // Checked before the marks are saved, so the article's later absence from this answer can
        // only come from sending them.
        assertTrue(ask("unreadarticleids", "folderid", "101", "flag", "2").contains(ARTICLE_ID));
        // Marks that failed to reach the service in an earlier session wait on file.
        HashMap<String, Boolean> marks = new HashMap<String, Boolean>();
        // A single map with true serves both recorders, so the article is marked both read and
        // favourite.
        marks.put(ARTICLE_ID, true);
        ArticleReadStateRecorder.save(marks);
        ArticleFavStateRecorder.save(marks);

        // Now signed in, the second launch opens the main screen and sends the saved marks. Each
        // recorder's get must then return null, and ask's answers must reflect the marks.
        assertEquals(MainActivity.class.getName(), nextScreen(launch()));
        assertNull(ArticleReadStateRecorder.get());
        assertNull(ArticleFavStateRecorder.get());
        assertFalse(ask("unreadarticleids", "folderid", "101", "flag", "2").contains(ARTICLE_ID));
        assertTrue(ask("articlelist", "folderid", "2147483646", "flag", "1", "count", "50").contains(ARTICLE_ID));
    }

    @Test
    public void signInEnablesSubmitWithBothFieldsAndReportsEachOutcome() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText name = (EditText) login.findViewById(R.id.edittext_username);
        EditText pwd = (EditText) login.findViewById(R.id.edittext_pwd);
        Button submit = (Button) login.findViewById(R.id.btn_submit);

        // With empty fields, submit is not clickable and performClick returns false, which shows
        // that no click listener is attached while a field is missing.
        assertFalse(submit.isClickable());
        name.setText("reader");
        assertFalse(submit.isClickable());
        assertFalse(submit.performClick());
        // A password of spaces alone does not count as filled.
        pwd.setText("   ");
        assertFalse(submit.isClickable());

        // With both fields filled, the wrong password reaches the check and is refused with the
        // credentials toast, and the user stays signed out.
        pwd.setText("wrong");
        assertTrue(submit.isClickable());
        submit.performClick();
        idle();
        assertEquals("登录失败,用户名或密码错误！", ShadowToast.getTextOfLatestToast());
        assertFalse(UserInfoSetting.isLogged());

        ConnectivityManager cm = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, even the right password fails, with the network toast instead.
        // The original info is kept in network so it can be restored afterwards.
        shadowOf(cm).setActiveNetworkInfo(null);
        pwd.setText("reader123");
        submit.performClick();
        idle();
        assertEquals("登录失败,请检查网络设置或稍后再试！", ShadowToast.getTextOfLatestToast());
        assertFalse(UserInfoSetting.isLogged());

        // With the network back, the same credentials succeed: login opens MainActivity, finishes
        // itself and stores the user name.
        shadowOf(cm).setActiveNetworkInfo(network);
        submit.performClick();
        idle();
        assertEquals(MainActivity.class.getName(), nextScreen(login));
        assertTrue(login.isFinishing());
        assertEquals("reader", UserInfoSetting.getUserName());
        assertTrue(UserInfoSetting.isLogged());
    }

    /**
     * Builds and sets up the splash screen, then lets pending work run with idle. The splash
     * screen must have finished itself, so each launch has to lead somewhere.
     */
    private static Activity launch() {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        idle();
        assertTrue(splash.isFinishing());
        return splash;
    }

    /**
     * Returns the class name of the next activity started by the given one. If nothing was
     * started, getNextStartedActivity returns null and the getComponent call throws a
     * NullPointerException.
     */
    private static String nextScreen(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

}
