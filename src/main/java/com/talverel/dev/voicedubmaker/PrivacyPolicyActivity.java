/*
 * Shows a web-hosted privacy policy in a WebView, covered by a loading dialog that is created and
 * shown in onCreate. PrivacyWebViewClient keeps link navigation inside the same WebView and
 * dismisses the dialog once a page finishes loading, and onDestroy dismisses it as well.
 */
package com.talverel.dev.voicedubmaker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class PrivacyPolicyActivity extends Activity {

    protected WebView webView;
    String loadingText = "Fetching Privacy & Policy";

    /**
     * Belongs to this instance: onPageFinished dismisses it, and so does onDestroy when the page
     * never finished.
     */
    private Dialog loadingDialog;
    private TextView loadingMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must be requested before setContentView, or the platform rejects the window feature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_privacy_policy);

        String msg = loadingText;
        loadingDialog = new Dialog(this, R.style.TransparentBackground);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.dialog_loading);
        loadingMessage = loadingDialog.findViewById(R.id.dialog_loading_txt_message);
        loadingMessage.setText(msg);
        // Shown before loading starts and dismissed in onPageFinished, so a page that never
        // finishes leaves it up until the screen is destroyed.
        loadingDialog.show();

        this.webView = findViewById(R.id.webView);
        this.webView.setWebViewClient(new PrivacyWebViewClient());

        // Lays the page out at its own viewport width and zooms out to fit the screen, with pinch
        // zoom and built-in controls available.
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setSupportZoom(true);
        this.webView.getSettings().setBuiltInZoomControls(true);

        this.webView.loadUrl("https://policy.example/app/privacy_policy.html");
    }

    @Override
    protected void onDestroy() {
        // Dismissing a dialog that is no longer showing does nothing, so this is harmless after
        // onPageFinished has already dismissed it.
        loadingDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    final class PrivacyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest resourceRequest) {
            // Loading the trimmed URL into the same view and returning true keeps every followed
            // link inside this screen.
            view.loadUrl(resourceRequest.getUrl().toString().trim());
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Called for every finished page, including later links, so this dismiss only has an
            // effect the first time.
            if (loadingDialog != null) loadingDialog.dismiss();
        }
    }
}
