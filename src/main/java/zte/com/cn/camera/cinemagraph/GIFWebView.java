package zte.com.cn.camera.cinemagraph;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.io.File;

/**
 * A WebView that shows an animated GIF file fitted to the view, on a transparent page.
 */
public class GIFWebView extends WebView {

    public GIFWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setAllowFileAccess(true);
    }

    /** The view needs nothing from the activity that shows it. */
    public void setActivity(Activity activity) {
    }

    /** Shows the GIF at filePath, a plain file system path. */
    public void loadContent(String filePath) {
        String html = "<html><body style=\"margin:0;background:transparent\">"
                + "<img src=\"" + Uri.fromFile(new File(filePath))
                + "\" style=\"width:100%;height:100%;object-fit:contain\"/></body></html>";
        loadDataWithBaseURL("file:///", html, "text/html", "utf-8", null);
    }
}
