/*
 * Runs the first screens of adding a device: a two-step pairing guide, a side menu, and the
 * handoff to AutoPairingActivity. The count of Next presses picks the screen, and showPairingStep
 * redraws the title, message and image for that count. On the second screen a Timer posts messages
 * to the main-thread handler, which swaps between two pairing images to make an LED blink. The
 * count, the timer and the image are shared by the button listeners, onStop and the handler, so
 * each path that leaves a step cancels the timer and redraws step 0. The side menu rows forward
 * touches and clicks to SlideMenuClickEventClass, and the logout row also shows a wait dialog and
 * schedules a logout.
 */
package com.evlanex.koda.Add_Device;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tutk.core.widget.SlideMenu;
import com.evlanex.koda.MainActivity;
import com.evlanex.koda.R;
import com.evlanex.koda.SlideMenuClickEventClass;
import com.evlanex.koda.TUTK_Class.MessageDialog;
import com.evlanex.koda.ThreadTPNS;

import app.device.setup.LogoutRunnable;
import app.display.DefaultConfigs;

import java.util.Timer;
import java.util.TimerTask;

public class AddDeviceActivity extends AppCompatActivity {
    public TextView titleView;
    public TextView messageView;
    public ImageView imageView;
    public ImageButton backButton;
    public ImageButton menuButton;
    public SlideMenu slideMenu;

    public String titleText;
    public Timer timer;
    /**
     * Number of Next presses on the current pass through the guide; it stays at 0 or 1 between
     * presses, because a second press resets it to 0 when it opens AutoPairingActivity.
     */
    public int pairingPressCount = 0;

    // Drives the pairing LED animation and delayed step resets
    public Handler handler = new PairingAnimationHandler();
    // Current frame of the pairing LED animation
    public int pairingStep;
    public LinearLayout subscriptionPlanLayout, accountInfoLayout, wifiSpeedLayout, helpLayout, logoutLayout;
    public TextView subscriptionPlanText, accountInfoText, wifiSpeedText, helpText, logoutText;
    public TextView appVersionText;
    public MessageDialog waitDialog;
    public SlideMenuClickEventClass slideMenuEvents;
    /**
     * Removes every cookie held by the app-wide WebView CookieManager.
     */
    public static void deleteCookie() {
        CookieManager.getInstance().removeAllCookie();
    }

    @Override
    public Resources getResources() {
        // When the system font scale is not 1, the resources are updated with the configuration
        // from DefaultConfigs.createDefault(), so system font-size settings do not change this
        // screen's layout. The same Resources object is returned either way.
        final Resources resources = super.getResources();
        if (resources.getConfiguration().fontScale != 1) {
            Configuration configuration = DefaultConfigs.createDefault();
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //keep screen on

        setContentView(R.layout.activity_add_device);

        Intent intent = getIntent();
        // Saved so it can be passed on unchanged to AutoPairingActivity under the same extra key.
        titleText = intent.getStringExtra("title_text");
        titleView = findViewById(R.id.addDevice_title);
        messageView = findViewById(R.id.addDevice_message);
        imageView = findViewById(R.id.addDevice_image);

        Button nextButton = findViewById(R.id.addDevice_next);
        nextButton.setOnClickListener(new NextButtonClickListener());

        backButton = findViewById(R.id.addDevice_back_button);
        backButton.setOnClickListener(new BackButtonClickListener());

        ImageButton guideButton = findViewById(R.id.addDevice_guide);
        guideButton.setOnClickListener(new GuideButtonClickListener());

        menuButton = findViewById(R.id.addDevice_menu_button);
        menuButton.setOnClickListener(new MenuButtonClickListener());

        slideMenu = new SlideMenu(this);
        slideMenu.setLeftBehindContentView(R.layout.slide_menu);

        slideMenu = new SlideMenu(this);
        slideMenu.setLeftBehindContentView(R.layout.slide_menu);

        TextView nicknameView = findViewById(R.id.slide_account_nickname);
        nicknameView.setText(MainActivity.USER_NICKNAME);

        TextView emailView = findViewById(R.id.slide_account_email);
        emailView.setText(MainActivity.USER_EMAIL);

        subscriptionPlanLayout = findViewById(R.id.slide_subscription_plan);
        subscriptionPlanLayout.setOnTouchListener(new SlideMenuTouchListener());
        subscriptionPlanLayout.setOnClickListener(new SlideMenuClickListener());
        subscriptionPlanText = findViewById(R.id.slide_subscription_plan_text);

        accountInfoLayout = findViewById(R.id.slide_account_information);
        accountInfoLayout.setOnTouchListener(new SlideMenuTouchListener());
        accountInfoLayout.setOnClickListener(new SlideMenuClickListener());
        accountInfoText = findViewById(R.id.slide_account_information_text);


        wifiSpeedLayout = findViewById(R.id.slide_test_wifi_speed);
        wifiSpeedLayout.setOnTouchListener(new SlideMenuTouchListener());
        wifiSpeedLayout.setOnClickListener(new SlideMenuClickListener());
        wifiSpeedText         = findViewById(R.id.slide_test_wifi_speed_text);

        helpLayout = findViewById(R.id.slide_help);
        helpLayout.setOnTouchListener(new SlideMenuTouchListener());
        helpLayout.setOnClickListener(new SlideMenuClickListener());
        helpText = findViewById(R.id.slide_help_text);

        logoutLayout = findViewById(R.id.slide_logout);
        logoutLayout.setOnTouchListener(new SlideMenuTouchListener());
        logoutLayout.setOnClickListener(new SlideMenuClickListener());
        logoutText = findViewById(R.id.slide_logout_text);

        appVersionText = findViewById(R.id.app_version);

        // The slide menu rows, and the logout row's dialog, depend on this object; it must exist
        // before the user can touch the menu.
        slideMenuEvents = new SlideMenuClickEventClass(this, slideMenu);

        PackageManager packageManager = this.getPackageManager();
        try {
            // Reads this app's own version name for the footer. Failure is only logged and leaves
            // the text as it is.
            PackageInfo info = packageManager.getPackageInfo(this.getPackageName(), 0);
            String versionname = info.versionName;
            appVersionText.setText(getString(R.string.live_view_device_setting_firmware_version) + " " + versionname);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        slideMenuEvents = new SlideMenuClickEventClass(this, slideMenu);
        // The dialog is built here, but the logout row's touch handler sets its text just before
        // the click shows it.
        waitDialog = new MessageDialog(this);
    }

    public class BackButtonClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // At step 0 the back button leaves the activity. It is disabled first so a second tap
            // can't call finish again, and onResume enables it again. At step 1 it goes back one
            // step instead: 1 becomes 0 and showPairingStep(0) stops the blinking and redraws the
            // first screen.
            if(pairingPressCount == 0) {
                v.setEnabled(false);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            } else {
                v.setEnabled(true);
                pairingPressCount -= 1;
                if(pairingPressCount == 0)
                    pairingPressCount = 0;
                showPairingStep(pairingPressCount);
            }
        }
    }

    public class NextButtonClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // First press: 0 becomes 1 and the blinking step is shown. Second press: 2 is greater
            // than 1, so the count is reset, the timer is stopped and AutoPairingActivity starts.
            // The redraw to step 0 is delayed by 1000 ms so it happens after the new activity has
            // covered this one.
            pairingPressCount += 1;
            if(pairingPressCount > 1) {
                pairingPressCount = 0;
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                Intent intent = new Intent(AddDeviceActivity.this, AutoPairingActivity.class);
                intent.putExtra("title_text", titleText);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showPairingStep(pairingPressCount);
                    }
                }, 1000);
            } else {
                showPairingStep(pairingPressCount);
            }
        }
    }

    public class GuideButtonClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // Opens the support page in whatever app handles ACTION_VIEW for this URI. It also
            // resets the guide to step 0 after a delay, so the first screen shows when the user
            // comes back.
            String url = "https://support.example/hc/en-us";
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
            startActivity(intent);
            pairingPressCount = 0;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPairingStep(pairingPressCount);
                }
            }, 1000);
        }
    }

    public class MenuButtonClickListener implements View.OnClickListener {
        public void onClick(View v) {
            Rect frame = new Rect();
            // The menu button's on-screen bounds set the drawer's behind padding. For example,
            // left 20 and right 80 give a padding of 100, which the SlideMenu gets before the
            // drawer is toggled.
            menuButton.getGlobalVisibleRect(frame);
            slideMenu.setBehindPadding(frame.right + frame.left);
            slideMenu.toggleLeftDrawer();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Finishes with the slide-right transition, like the back button at step 0, then still
            // passes the key to the default handling.
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        super.onRestart();

        // Broadcasts one of two actions depending on the MainActivity flag; the receivers for
        // these actions are registered outside this class.
        if (MainActivity.isRestartApp) {
            Intent intent = new Intent("returnLoginActivity");
            sendBroadcast(intent);
        } else {
            Intent intent = new Intent("stopCountdownAppFinishTimer");
            sendBroadcast(intent);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Undoes the disabling done by the back button's listener, in case the activity is shown
        // again.
        backButton.setEnabled(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the blinking while the screen is hidden and resets the guide to its first step.
        // The image is set directly and then again by showPairingStep(0). Any open wait dialog is
        // closed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        pairingPressCount = 0;
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.koda_switchon));
        showPairingStep(pairingPressCount);

        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    /**
     * Cancels any running blink timer first, so at most one timer runs, and resets the alpha that
     * the fade-out animation may have changed. Counts other than 0 and 1 only stop the timer and
     * leave the texts as they are.
     */
    public final void showPairingStep(int pressCount) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        imageView.setAlpha(1.0f);
        switch (pressCount) {
            case 0:
                titleView.setText(R.string.addDevice_new_title1);
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.koda_switchon));
                messageView.setText(getString(R.string.addDevice_new_message1));
                messageView.setGravity(Gravity.LEFT);
                break;

            case 1:
                titleView.setText(R.string.addDevice_title2);
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.koda_pairing_1));
                messageView.setText(getString(R.string.addDevice_new_message2));
                messageView.setGravity(Gravity.CENTER_VERTICAL);

                // The timer was just cleared above, so this branch always starts a fresh timer.
                // The image is reset to the switch-on picture, so the first frame of the cycle
                // stays up for 500 ms.
                if(timer == null) {
                    timer = new Timer();
                    pairingStep = 2;
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.koda_switchon));
                    TimerTask ledAnimationTimerTask = new TimerTask() {
                        @Override
                        public void run() {
                            // TimerTask.run runs on the Timer's own thread, so the view is not
                            // touched here. The task only sends a message for the main-thread
                            // handler to act on.
                            Message message = new Message();
                            message.what = 0x1002;
                            handler.sendMessage(message);
                        }
                    };
                    // First tick after 500 ms, then one every 800 ms. Starting from pairingStep 2,
                    // this shows the second pairing image at 500 ms, the first at 1300 ms and the
                    // second again at 2100 ms.
                    timer.schedule(ledAnimationTimerTask, 500, 800);
                }
                break;
        }
    }

    public class PairingAnimationHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Only messages with the code the timer task sends are handled; any other message is
            // ignored.
            switch (msg.what) {
                case 0x1002: {
                    Animation fadeOutAnimation = AnimationUtils.loadAnimation(AddDeviceActivity.this, R.anim.fade_out);
                    // Each tick draws the frame named by pairingStep and then flips it between 1
                    // and 2, so the two images take turns. Any other value draws nothing new, but
                    // the fade still plays.
                    switch (pairingStep) {
                        case 2: {
                            imageView.setImageDrawable(getResources().getDrawable(R.drawable.koda_pairing_2));
                            pairingStep = 1;
                        } break;

                        case 1: {
                            imageView.setImageDrawable(getResources().getDrawable(R.drawable.koda_pairing_1));
                            pairingStep = 2;
                        } break;
                    }
                    // The fade-out plays on the whole image after each swap, which gives the blink
                    // effect.
                    imageView.startAnimation(fadeOutAnimation);
                } break;

                default:
                    break;
            }
        }
    }

    public class SlideMenuClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // Each row first starts its own action through the shared event helper, then lets the
            // helper apply its click handling to that row's layout and text.
            switch (v.getId())
            {
                case R.id.slide_subscription_plan:{
                    slideMenuEvents.pushSubscriptionWebView();
                    slideMenuEvents.onClickEvent(subscriptionPlanLayout, subscriptionPlanText);
                } break;

                case R.id.slide_account_information:{
                    slideMenuEvents.pushAccountInformationList();
                    slideMenuEvents.onClickEvent(accountInfoLayout, accountInfoText);
                } break;

                case R.id.slide_test_wifi_speed:{
                    slideMenuEvents.openTestWifiSpeedWebSite();
                    slideMenuEvents.onClickEvent(wifiSpeedLayout, wifiSpeedText);
                } break;

                case R.id.slide_help:{
                    slideMenuEvents.pushHelpGuideList();
                    slideMenuEvents.onClickEvent(helpLayout, helpText);
                } break;


                case R.id.slide_logout:{
                    // Logout closes the drawer if it is open, shows the wait dialog, starts a
                    // ThreadTPNS with MAPPING_CLEAN, and runs LogoutRunnable 3000 ms later. The
                    // delay gives the thread a head start before the logout runs.
                    if (!slideMenu.isClosed()) {
                        slideMenu.closeLeftSideSmooth();
                    }

                    if (waitDialog != null && !waitDialog.isShowing()) {
                        waitDialog.show();
                    }
                    new ThreadTPNS(AddDeviceActivity.this, "", ThreadTPNS.MAPPING_CLEAN).start();
                    new Handler().postDelayed(new LogoutRunnable(AddDeviceActivity.this), 3000);
                    slideMenuEvents.onClickEvent(logoutLayout, logoutText);
                } break;
            }
        }
    }

    public class SlideMenuTouchListener implements View.OnTouchListener {
        public boolean onTouch(View v, MotionEvent event) {
            // Action 1 is MotionEvent.ACTION_UP and action 0 is ACTION_DOWN. They let the helper
            // change each row's look while the row is pressed and restore it on release. Other
            // actions are ignored.
            switch (event.getAction()) {
                case 1:
                {
                    switch (v.getId())
                    {

                        case R.id.slide_subscription_plan:{
                            slideMenuEvents.onTouchActionUpEvent(subscriptionPlanLayout, subscriptionPlanText);
                        } break;

                        case R.id.slide_account_information:{
                            slideMenuEvents.onTouchActionUpEvent(accountInfoLayout, accountInfoText);
                        } break;

                        case R.id.slide_test_wifi_speed:{
                            slideMenuEvents.onTouchActionUpEvent(wifiSpeedLayout, wifiSpeedText);
                        } break;

                        case R.id.slide_help:{
                            slideMenuEvents.onTouchActionUpEvent(helpLayout, helpText);
                        } break;

                        case R.id.slide_logout:{
                            slideMenuEvents.onTouchActionUpEvent(logoutLayout, logoutText);
                        } break;
                    }break;
                }
                case 0:
                    switch (v.getId())
                    {
                        case R.id.slide_subscription_plan:{
                            slideMenuEvents.onTouchActionDownEvent(subscriptionPlanLayout, subscriptionPlanText);
                        } break;

                        case R.id.slide_account_information:{
                            slideMenuEvents.onTouchActionDownEvent(accountInfoLayout, accountInfoText);
                        } break;

                        case R.id.slide_test_wifi_speed:{
                            slideMenuEvents.onTouchActionDownEvent(wifiSpeedLayout, wifiSpeedText);
                        } break;

                        case R.id.slide_help:{
                            slideMenuEvents.onTouchActionDownEvent(helpLayout, helpText);
                        } break;

                        case R.id.slide_logout:{
                            // The wait dialog's tip text is set to the logout message on press, so
                            // it is already in place when the click that follows shows the dialog.
                            // It is left alone if the dialog is already showing.
                            if (!waitDialog.isShowing()) {
                                waitDialog.tvTips.setText(R.string.logout);
                            }
                            slideMenuEvents.onTouchActionDownEvent(logoutLayout, logoutText);
                        } break;
                    }break;
            }
            // Returning false leaves the touch unconsumed, so the row's click listener still gets
            // the click after these visual updates.
            return false;
        }
    }

    public void quit() {
        // Clears every notification the app has posted, then reports RESULT_OK to the caller and
        // closes this screen.
        stopOnGoingNotification();

        AddDeviceActivity.this.setResult(RESULT_OK);
        AddDeviceActivity.this.finish();
    }

    /**
     * cancel all onGoing notification
     *
     */
    public void stopOnGoingNotification() {
        // cancelAll removes all notifications this app has posted, not just ongoing ones.
        NotificationManager mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
    }
}
