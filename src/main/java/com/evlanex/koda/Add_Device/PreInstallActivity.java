/*
 * Shows the screen before adding a device, with a back button, a next button and a slide-out
 * drawer menu. The next button saves a preference and opens AddDeviceActivity; the back button and
 * the back key finish with a rightward slide. The five drawer rows share one touch listener class
 * for press feedback and one click listener class for actions, both choosing by view id and
 * handing the row and its label to SlideMenuClickEventClass. Logout shows a dialog, starts
 * ThreadTPNS with MAPPING_CLEAN and runs PreInstallLogoutRunnable after 3000 ms. getResources
 * resets the configuration whenever the font scale is not 1.
 */
package com.evlanex.koda.Add_Device;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.device.setup.PreInstallLogoutRunnable;
import app.display.DefaultConfigs;

import com.tutk.core.widget.SlideMenu;
import com.evlanex.koda.MainActivity;
import com.evlanex.koda.R;
import com.evlanex.koda.SlideMenuClickEventClass;
import com.evlanex.koda.TUTK_Class.MessageDialog;
import com.evlanex.koda.ThreadTPNS;

public class PreInstallActivity extends AppCompatActivity {

    /* Dialog */
    public MessageDialog messageDialog;

    /* Slide Menu */
    public SlideMenu slideMenu;
    /**
     * Each row layout is paired with the text view that follows it, and both are passed together
     * so the row and its label change together on touch and click.
     */
    public LinearLayout subscriptionPlanLayout;
    public LinearLayout accountInformationLayout;
    public LinearLayout testWifiSpeedLayout;
    public LinearLayout helpLayout;
    public LinearLayout logoutLayout;
    public TextView subscriptionPlanText;
    public TextView accountInformationText;
    public TextView testWifiSpeedText;
    public TextView helpText;
    public TextView logoutText;
    /**
     * Filled in onCreate with the version label followed by the package versionName.
     */
    public TextView appVersionText;
    public ImageButton menuButton;
    /**
     * Performs the drawer actions and press feedback for every row; it is built with slideMenu, so
     * it is created after the drawer exists.
     */
    public SlideMenuClickEventClass slideMenuClickEvent;

    /**
     * Static, so it needs no instance; it clears every cookie held by the shared WebView
     * CookieManager.
     */
    public static void deleteCookie() {
        CookieManager.getInstance().removeAllCookie();
    }

    @Override
    public Resources getResources() {
        // For any scale other than exactly 1, such as 1.3, the configuration from
        // DefaultConfigs.createDefault() is applied with the current display metrics; at 1 the
        // resources are returned untouched.
        Resources res = super.getResources();
        Configuration configuration = res.getConfiguration();
        if (configuration.fontScale != 1)//非默认值
        {
            Configuration newConfig = DefaultConfigs.createDefault();
            res.updateConfiguration(newConfig , res.getDisplayMetrics());
        }
        return res;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or those lookups return null.
        setContentView(R.layout.activity_pre_install);
        ((ImageButton) findViewById(R.id.preInstall_back_button)).setOnClickListener(new BackButtonListener());
        ((Button) findViewById(R.id.preInstall_next)).setOnClickListener(new NextButtonListener());

        // Kept in a field because MenuButtonListener reads the button's on-screen bounds each time
        // it opens the drawer.
        menuButton = (ImageButton) findViewById(R.id.preInstall_menu_button);
        menuButton.setOnClickListener(new MenuButtonListener());
        slideMenu = new SlideMenu(this);
        slideMenu.setLeftBehindContentView(R.layout.slide_menu);

        slideMenu = new SlideMenu(this);
        slideMenu.setLeftBehindContentView(R.layout.slide_menu);
        ((TextView) findViewById(R.id.slide_account_nickname)).setText(MainActivity.USER_NICKNAME);
        ((TextView) findViewById(R.id.slide_account_email)).setText(MainActivity.USER_EMAIL);
        // Every row gets both listeners; their switches match on these same ids, so a changed id
        // here needs matching cases in both listener classes.
        subscriptionPlanLayout = (LinearLayout) findViewById(R.id.slide_subscription_plan);
        subscriptionPlanLayout.setOnTouchListener(new SlideMenuTouchListener());
        subscriptionPlanLayout.setOnClickListener(new SlideMenuClickListener());
        subscriptionPlanText = (TextView) findViewById(R.id.slide_subscription_plan_text);
        accountInformationLayout = (LinearLayout) findViewById(R.id.slide_account_information);
        accountInformationLayout.setOnTouchListener(new SlideMenuTouchListener());
        accountInformationLayout.setOnClickListener(new SlideMenuClickListener());
        accountInformationText = (TextView) findViewById(R.id.slide_account_information_text);
        testWifiSpeedLayout = (LinearLayout) findViewById(R.id.slide_test_wifi_speed);
        testWifiSpeedLayout.setOnTouchListener(new SlideMenuTouchListener());
        testWifiSpeedLayout.setOnClickListener(new SlideMenuClickListener());
        testWifiSpeedText = (TextView) findViewById(R.id.slide_test_wifi_speed_text);
        helpLayout = (LinearLayout) findViewById(R.id.slide_help);
        helpLayout.setOnTouchListener(new SlideMenuTouchListener());
        helpLayout.setOnClickListener(new SlideMenuClickListener());
        helpText = (TextView) findViewById(R.id.slide_help_text);
        logoutLayout = (LinearLayout) findViewById(R.id.slide_logout);
        logoutLayout.setOnTouchListener(new SlideMenuTouchListener());
        logoutLayout.setOnClickListener(new SlideMenuClickListener());
        logoutText = (TextView) findViewById(R.id.slide_logout_text);
        appVersionText = (TextView) findViewById(R.id.app_version);
        slideMenuClickEvent = new SlideMenuClickEventClass(this, slideMenu);

        // On NameNotFoundException the stack trace is printed and the version text keeps whatever
        // the layout gave it; on success it reads the label, a space, then versionName.
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            String version = info.versionName;
            appVersionText.setText(getString(R.string.live_view_device_setting_firmware_version) + " " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        slideMenuClickEvent = new SlideMenuClickEventClass(this, slideMenu);
        // Created last, but before any touch can arrive; the logout touch case reads its tvTips
        // and the logout click shows it.
        messageDialog = new MessageDialog(PreInstallActivity.this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The activity finishes with the right-push animation, and the key is still passed to the
        // superclass, whose result is returned.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        super.onRestart();

        // The static restart flag picks which broadcast is sent when the user returns to this
        // screen: true sends "returnLoginActivity", false sends "stopCountdownAppFinishTimer".
        if (MainActivity.isRestartApp == true) {
            sendBroadcast(new Intent("returnLoginActivity"));
        } else {
            sendBroadcast(new Intent("stopCountdownAppFinishTimer"));
        }
    }

    /**
     * Cancels notifications before reporting RESULT_OK and finishing, so the caller sees the
     * result with no notifications of this app left.
     */
    public void quit() {
        stopOnGoingNotification();
        setResult(Activity.RESULT_OK);
        finish();
    }

    public void stopOnGoingNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, not only an ongoing one.
        notificationManager.cancelAll();
    }

    /**
     * Same exit path as the back key, minus the superclass key handling.
     */
    public class BackButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    public class MenuButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Rect rect = new Rect();
            menuButton.getGlobalVisibleRect(rect);
            // The padding is the sum of the button's left and right edges: a button spanning 20 to
            // 120 gives 140.
            slideMenu.setBehindPadding(rect.right + rect.left);
            slideMenu.toggleLeftDrawer();
        }
    }

    public class SlideMenuTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_DOWN and ACTION_UP are handled; other actions such as moves or cancels
            // change nothing.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    switch (v.getId()) {
                        case R.id.slide_subscription_plan:
                            slideMenuClickEvent.onTouchActionDownEvent(subscriptionPlanLayout, subscriptionPlanText);
                            break;
                        case R.id.slide_account_information:
                            slideMenuClickEvent.onTouchActionDownEvent(accountInformationLayout, accountInformationText);
                            break;
                        case R.id.slide_test_wifi_speed:
                            slideMenuClickEvent.onTouchActionDownEvent(testWifiSpeedLayout, testWifiSpeedText);
                            break;
                        case R.id.slide_help:
                            slideMenuClickEvent.onTouchActionDownEvent(helpLayout, helpText);
                            break;

                        case R.id.slide_logout:
                            // The tip text is only set while the dialog is closed, so an open
                            // dialog keeps its current text.
                            if (!messageDialog.isShowing()) {
                                messageDialog.tvTips.setText(R.string.logout);
                            }
                            slideMenuClickEvent.onTouchActionDownEvent(logoutLayout, logoutText);
                            break;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    switch (v.getId()) {
                        case R.id.slide_subscription_plan:
                            slideMenuClickEvent.onTouchActionUpEvent(subscriptionPlanLayout, subscriptionPlanText);
                            break;
                        case R.id.slide_account_information:
                            slideMenuClickEvent.onTouchActionUpEvent(accountInformationLayout, accountInformationText);
                            break;
                        case R.id.slide_test_wifi_speed:
                            slideMenuClickEvent.onTouchActionUpEvent(testWifiSpeedLayout, testWifiSpeedText);
                            break;
                        case R.id.slide_help:
                            slideMenuClickEvent.onTouchActionUpEvent(helpLayout, helpText);
                            break;
                        case R.id.slide_logout:
                            slideMenuClickEvent.onTouchActionUpEvent(logoutLayout, logoutText);
                            break;
                    }
                    break;
                default:
                    break;
            }
            // Returning false leaves the touch unconsumed, so the row's click listener still fires
            // after this press feedback.
            return false;
        }
    }

    public class SlideMenuClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Each case starts the row's action first, then calls onClickEvent with the same
            // layout and label pair.
            switch (v.getId()) {
                case R.id.slide_subscription_plan:
                    slideMenuClickEvent.pushSubscriptionWebView();
                    slideMenuClickEvent.onClickEvent(subscriptionPlanLayout, subscriptionPlanText);
                    break;
                case R.id.slide_account_information:
                    slideMenuClickEvent.pushAccountInformationList();
                    slideMenuClickEvent.onClickEvent(accountInformationLayout, accountInformationText);
                    break;
                case R.id.slide_test_wifi_speed:
                    slideMenuClickEvent.openTestWifiSpeedWebSite();
                    slideMenuClickEvent.onClickEvent(testWifiSpeedLayout, testWifiSpeedText);
                    break;
                case R.id.slide_help:
                    slideMenuClickEvent.pushHelpGuideList();
                    slideMenuClickEvent.onClickEvent(helpLayout, helpText);
                    break;
                case R.id.slide_logout:

                    // Logout closes the drawer if open and shows the dialog only if it is not
                    // already showing.
                    if (!slideMenu.isClosed())
                        slideMenu.closeLeftSideSmooth();
                    if (messageDialog != null) {
                        if (!messageDialog.isShowing()) {
                            messageDialog.show();
                        }
                    }

                    // The thread is given this activity, an empty string and MAPPING_CLEAN, and
                    // starts at once, before the delayed runnable below.
                    ThreadTPNS threadTest = new ThreadTPNS(PreInstallActivity.this, "", ThreadTPNS.MAPPING_CLEAN);
                    threadTest.start();
                    // A Handler built on the UI thread uses its looper, so
                    // PreInstallLogoutRunnable runs on that thread 3000 ms after the click.
                    new Handler().postDelayed(new PreInstallLogoutRunnable(PreInstallActivity.this), 3000);
                    slideMenuClickEvent.onClickEvent(logoutLayout, logoutText);
                    break;
            }
        }
    }

    public class NextButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Mode 0 is private mode; "LightCamViewActivity" is stored under the key "add_device"
            // in the file of the same name, and apply writes it in the background.
            SharedPreferences settings = PreInstallActivity.this.getSharedPreferences("add_device", 0);
            settings.edit().putString("add_device", "LightCamViewActivity").apply();
            Intent intent = new Intent(PreInstallActivity.this, AddDeviceActivity.class);
            // The next screen takes its title from the "title_text" extra.
            intent.putExtra("title_text", getString(R.string.selectWifi_title2));
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }
}
