/*
 * Builds the HTML shown for an article by filling placeholders in the basic.html asset with the
 * title, a time-and-source line, the body, the screen's x dpi and the saved font size. The
 * template is read from assets once and kept in a static field. The dpi is likewise read once from
 * the display metrics, so later calls only do string replacement. getEmptyContent runs the same
 * path with every value null, which leaves each text placeholder empty.
 */
package com.peldevo.xreader.helper;

import android.content.Context;
import android.util.DisplayMetrics;

import com.peldevo.xreader.App;
import com.peldevo.xreader.store.setting.ArticleSetting;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ArticleTemplateHelper {

    private static String basicTemplate;
    // -1 means the dpi has not been read yet
    private static float xdpi = -1;

    public static String getEmptyContent() {
        return getArticleContent(null, null, null, null);
    }

    public static String getArticleContent(String title, String showTime,
            String source, String articleContent) {

        Context context = App.getInstance();

        // The first call pays for the asset read; later calls reuse the cached string, whatever
        // that read returned.
        if (null == basicTemplate) {
            basicTemplate = readFromAssets(context, "basic.html");
        }

        String content = basicTemplate;
        content = content.replace("{!*ARTICLE_TITLE*!}", (null == title) ? ""
                : title);

        // Joins showTime and source with two spaces, e.g. "5 min ago" and "Feed" give "5 min ago
        // Feed"; with only a source the line starts with the two spaces.
        String time = "";
        if (null != showTime) {
            time = time + showTime;
        }

        if (null != source) {
            time = time + "  ";
            time = time + source;
        }

        content = content.replace("{!*ARTICLE_TIME*!}", time);

        content = content.replace("{!*ARTICLE_CONTENT*!}",
                (null == articleContent) ? "" : articleContent);
        // SCREEN_SIZE is always filled with 1.
        content = content.replace("{!*ANDROID_DPI*!}",
                String.valueOf(getXDPI(context))).replace("{!*SCREEN_SIZE*!}",
                "1");
        content = content.replace("{!*CUSTOM_FONTSIZE*!}",
                Integer.toString(ArticleSetting.getFontSize()));
        return content;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getApplicationContext().getResources()
                .getDisplayMetrics();
    }

    public static float getXDPI(Context context) {

        if (xdpi == -1) {
            DisplayMetrics dm = ArticleTemplateHelper
                    .getDisplayMetrics(context);
            xdpi = dm.xdpi;
        }
        return xdpi;
    }

    /**
     * Copies the asset in 1024-byte chunks. On an IOException the stack trace is printed and the
     * bytes read so far, possibly none, are returned, decoded with the platform default charset.
     */
    public static String readFromAssets(Context context, String fileName) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            InputStream inputStream = context.getAssets().open(fileName);
            byte[] buf = new byte[1024];
            int len;
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }

            outputStream.close();
            inputStream.close();
        } catch (IOException e) {

            e.printStackTrace();
        }

        return outputStream.toString();
    }

}
