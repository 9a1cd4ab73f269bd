/*
 * Handles the side menu's actions for its host activity: it recolors a menu row as touch feedback,
 * broadcasts a forced logout, and opens pages in the browser or in in-app screens. Each navigation
 * method first closes the menu if it is open. Browser intents start at once, but in-app screens
 * are started 150 ms later through a Handler. menuTextView keeps the text view from the most
 * recent color change and is shared by the three color methods.
 */
package com.evlanex.koda;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tutk.core.widget.SlideMenu;
import com.evlanex.koda.Light_Cam.DeviceList.LightCamViewActivity;

public class SlideMenuClickEventClass {
    public final Activity activity;
    public TextView menuTextView;
    public final SlideMenu slideMenu;
    public SlideMenuClickEventClass(final Activity activity,SlideMenu slideMenu) {
        this.activity = activity;
        this.slideMenu = slideMenu;
    }

    // 登出
    public void logout(){
        // Only sends the "ForceLogout" action; the logout itself is done by whichever receiver
        // listens for that action, and nothing here ends the session.
        Intent logoutIntent = new Intent("ForceLogout");
        activity.sendBroadcast(logoutIntent);
    }

    // 改變menuTextView顏色
    public void onClickEvent(LinearLayout linearLayout , TextView textView){
        // Press feedback is a pair of states. Touch down gives a white background with black text.
        // Touch up and click both restore a clear background with white text, so they leave the
        // row looking the same.
        menuTextView = textView;
        linearLayout.setBackgroundColor(activity.getResources().getColor(R.color.colorClear));
        menuTextView.setTextColor(activity.getResources().getColor(R.color.colorWhite));
    }
    public void onTouchActionDownEvent(LinearLayout linearLayout , TextView textView){
        menuTextView = textView;
        linearLayout.setBackgroundColor(activity.getResources().getColor(R.color.colorWhite));
        menuTextView.setTextColor(activity.getResources().getColor(R.color.colorBlack));
    }
    public void onTouchActionUpEvent(LinearLayout linearLayout , TextView textView){
        menuTextView = textView;
        linearLayout.setBackgroundColor(activity.getResources().getColor(R.color.colorClear));
        menuTextView.setTextColor(activity.getResources().getColor(R.color.colorWhite));
    }

    // 開啟Test wifi speed網頁
    public void openTestWifiSpeedWebSite() {
        // 點選後 側邊拉選關閉
        if (!slideMenu.isClosed()) {
            // Closing first means the menu is not left open behind the screen being opened.
            slideMenu.closeLeftSideSmooth();
        }

        // The browser intent is started at once, with no delay, unlike the in-app screens below.
        final Uri webSite = Uri.parse("https://www.bandwidthplace.com/speedtest/");
        final Intent speedTestWebView = new Intent(Intent.ACTION_VIEW, webSite);
        activity.startActivity(speedTestWebView);
    }
    public void pushAccountInformationList(){
        // 點選後 側邊拉選關閉
        if (!slideMenu.isClosed()) {
            slideMenu.closeLeftSideSmooth();
        }

        // A Handler made without a Looper binds to the calling thread's looper, so this must be
        // called from a thread that has one, such as the UI thread.
        final Handler switchPageHandler = new Handler();
        // 設置 Runnable() 物件
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // 點選後跳轉到對應 帳戶資訊列表視窗
                Intent accountInformationListIntent = new Intent(activity, AccountInformationListActivity.class);
                activity.startActivity(accountInformationListIntent);
                // overridePendingTransition only affects the transition started just before it, so
                // it must come after startActivity.
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        };

        // 設置延遲
        switchPageHandler.postDelayed(runnable, 150); // 150毫秒的延遲
    }
    public void pushHelpGuideList(){
        // 點選後 側邊拉選關閉
        if (!slideMenu.isClosed()) {
            slideMenu.closeLeftSideSmooth();
        }

        // Reads a static field of LightCamViewActivity. If it is null or empty, the fixed help
        // address below is used instead.
        String helpCenterUrl = LightCamViewActivity.helpCenterUrl;
        if(helpCenterUrl == null || helpCenterUrl.length() == 0){
            helpCenterUrl = "https://help.smartcam.example/hc/en-us";
        }
        final Uri webSite = Uri.parse(helpCenterUrl);
        final Intent speedTestWebView = new Intent(Intent.ACTION_VIEW, webSite);
        activity.startActivity(speedTestWebView);
    }

    public void pushSubscriptionWebView() {
        // 點選後 側邊拉選關閉
        if (!slideMenu.isClosed()) {
            slideMenu.closeLeftSideSmooth();
        }

        final Handler switchPageHandler = new Handler();
        // 設置 Runnable() 物件
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // 點選後跳轉到對應 訂閱視窗
                Intent subscriptionIntent = new Intent(activity, SubscriptionActivity.class);
                // SubscriptionActivity reads this "url" extra in onCreate and uses the same
                // address as its default when the extra is absent.
                subscriptionIntent.putExtra("url", "https://live.smartcam.example");
                activity.startActivity(subscriptionIntent);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        };

        // 設置延遲
        switchPageHandler.postDelayed(runnable, 150); // 150毫秒的延遲
    }

}
