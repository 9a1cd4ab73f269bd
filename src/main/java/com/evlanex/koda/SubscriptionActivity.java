/*
 * Shows a web page in an embedded WebView, with a loading overlay that appears on create and on
 * every page start and hides when each page finishes. The address comes from the "url" extra, with
 * a fixed default. Link clicks stay inside the WebView, except for one exact login address: that
 * address is not loaded and instead triggers a "ForceLogout" broadcast. The back key steps through
 * the WebView history before leaving the screen. On restart, the activity broadcasts either a
 * return to login or a stop of the app-finish timer, depending on MainActivity.isRestartApp.
 */
package com.evlanex.koda;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.display.DefaultConfigs;

public class SubscriptionActivity extends AppCompatActivity {

    public String logTag = "SmartHome";
    public String logPrefix = "SubscriptionActivity - ";

    public WebView webView;
    public String url;

    public View loadingLayout;
    public TextView loadingTitle;
    public AnimationDrawable loadingProgressDrawable;

    @Override
    public Resources getResources() {
        // This check runs on every call. A font scale of 1.3, for example, causes the
        // configuration to be replaced with DefaultConfigs.createDefault(); at exactly 1.0 the
        // resources are returned unchanged.
        Resources resources = super.getResources();
        if(resources.getConfiguration().fontScale != 1.0f) {
            android.content.res.Configuration configuration = DefaultConfigs.createDefault();
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 不讓手機睡眠
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_subscription);

        // 上方的 返回 按鈕
        ImageButton backButton = (ImageButton) this.findViewById(R.id.subscription_back_button);
        backButton.setOnClickListener(new BackButtonListener());

        // Only null is replaced here; an empty string is passed on to loadUrl as it is.
        url = getIntent().getStringExtra("url");
        if (url == null) {
            url = "https://live.smartcam.example";
        }

        loadingLayout = this.findViewById(R.id.loading_layout);
        loadingTitle = loadingLayout.findViewById(R.id.loading_title);

        ImageView loadingImageView = (ImageView) loadingLayout.findViewById(R.id.loading_progressbar);
        // The cast requires the layout's image to be an AnimationDrawable; any other drawable
        // throws a ClassCastException.
        loadingProgressDrawable = (AnimationDrawable) loadingImageView.getDrawable();

        startLoadingLayout(getString(R.string.processing));

        webView = (WebView) this.findViewById(R.id.subscription_myWeb);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.loadUrl(url);
        // onPageStarted and onPageFinished come in pairs for each load, so every redirect or
        // followed link shows the overlay and then hides it again.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                stopLoadingLayout();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                startLoadingLayout(getString(R.string.processing));
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only the error code is logged; the overlay and the page are left as they are.
                Log.e(logTag, logPrefix + "errorCode:" + errorCode);
            }

            @Override
            @TargetApi(19)
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // This is an exact string match, so any change in the query part means the logout
                // does not happen. Returning true keeps the WebView from loading this page.
                if (url.equals("https://pelnoza-oauth.smartcam.example/accounts/login/?next=/accounts/profile/")) {
                    // 發出登出廣播
                    Intent logoutIntent = new Intent("ForceLogout");
                    sendBroadcast(logoutIntent);
                    return true;
                }

                // other urls
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
        if (webView != null){
            // Setting the field to null after destroy means a second onDestroy skips the destroy
            // call. The WebView is destroyed before super.onDestroy runs.
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first pops the WebView history. Only when there is no history left does the default
        // handling run and leave the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // 檢查APP是否需要重新啟動，若是的話，回復到登入視窗
        if (MainActivity.isRestartApp ) {
            final Intent finishLoginIntent = new Intent("returnLoginActivity");
            sendBroadcast(finishLoginIntent);
        } else {
            // 停止App關閉計時器
            Intent stopCountdownIntent = new Intent("stopCountdownAppFinishTimer");
            sendBroadcast(stopCountdownIntent);
        }
    }

    /**
     * 上方的 返回 按鈕
     */
    public class BackButtonListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            finish();
            // These right-side animations mirror the push_left pair used when this screen is
            // opened from the side menu.
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    public void startLoadingLayout(final String loadingTitleString){
        // runOnUiThread lets the WebViewClient callbacks and onCreate call this method. When the
        // caller is already on the UI thread, the runnable runs right away.
        runOnUiThread(new Runnable() {
            public void run() {
                loadingLayout.setVisibility(View.VISIBLE);
                loadingProgressDrawable.start();
                loadingTitle.setText(loadingTitleString);
                loadingTitle.setVisibility(View.VISIBLE);
                loadingLayout.setClickable(false);
            }
        });
    }
    public void stopLoadingLayout(){
        runOnUiThread(new Runnable() {
            public void run() {
                // INVISIBLE hides the overlay but keeps its space in the layout, and stopping the
                // drawable halts the spinner animation.
                loadingLayout.setVisibility(View.INVISIBLE);
                loadingProgressDrawable.stop();
                loadingTitle.setVisibility(View.INVISIBLE);
            }
        });
    }
}
