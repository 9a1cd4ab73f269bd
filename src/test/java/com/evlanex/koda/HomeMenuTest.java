package com.evlanex.koda;

import static com.evlanex.koda.HomeRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import app.display.ForegroundCheckTask;
import cloudstub.CloudServer;
import cloudstub.CloudState;
import com.evlanex.koda.Light_Cam.DeviceList.LightCamViewActivity;
import com.tutk.pelnoza.v3.Settings;

import java.net.URLEncoder;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The side menu of the camera list, logging out and the restart. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {
    private static final String PORCH = "SIMCAM00000000000001";
    /**
     * JUnit makes a new instance for each test, so each test gets a freshly reset cloud and exits
     * set back to zero.
     */
    private final CloudState cloud = cloud();

    /**
     * Without stopAll the exit-blocking security manager and the screens' timers would carry over
     * into later tests.
     */
    @After
    public void tearDown() {
        stopAll();
    }

    @Test
    public void menuOpensAccountSubscriptionAndBrowserLinks() throws Exception {
        cloud.addDevice(EMAIL, PORCH, "Porch", "kodalm01Ab12");
        // Porch's contract differs from Garden's only in its last argument, which puts Porch in
        // the has-plan list and Garden in the without-plan list checked below.
        cloud.bind(cloud.addContract(EMAIL, 1, 30, 30), PORCH);
        cloud.addDevice(EMAIL, "SIMCAM00000000000002", "Garden", "kodalm01Cd34");
        cloud.bind(cloud.addContract(EMAIL, 1, 30, -1), "SIMCAM00000000000002"); // expired yesterday
        // No name pairs are passed because both cameras were added above; home still waits until
        // the list holds them plus the add row.
        LightCamViewActivity home = home(cloud);
        assertEquals(home.getString(R.string.live_view_device_setting_firmware_version) + " 3.12.2",
                ((TextView) home.findViewById(R.id.app_version)).getText().toString());

        home.findViewById(R.id.slide_account_information).performClick();
        // The click only records the intent; start builds and resumes the account screen from it.
        AccountInformationListActivity account = start(nextStarted());
        assertEquals(EMAIL, ((TextView) account.findViewById(R.id.account_information_email)).getText().toString());
        assertEquals("Porch", account.hasPlanListView.getAdapter().getItem(0));
        assertEquals("Garden", account.withoutPlanListView.getAdapter().getItem(0));

        home.findViewById(R.id.slide_test_wifi_speed).performClick();
        assertEquals("https://www.bandwidthplace.com/speedtest/", viewed(nextStarted()));
        home.findViewById(R.id.slide_help).performClick();
        assertEquals("https://help.smartcam.example/hc/en-us", viewed(nextStarted()));

        home.findViewById(R.id.slide_subscription_plan).performClick();
        SubscriptionActivity plan = start(nextStarted());
        WebView web = plan.webView;
        assertEquals("https://live.smartcam.example", shadowOf(web).getLastLoadedUrl());
        // The plan page sending the user to sign in again logs the app out.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "https://pelnoza-oauth.smartcam.example/accounts/login/?next=/accounts/profile/");
        // The logout ends in System.exit, which here throws and is counted instead of ending the
        // JVM.
        until(() -> exits > 0);
        assertTrue(nextStarted().getBooleanExtra("logout", false));
    }

    @Test
    public void logoutReopensTheLoginOnTheLogoutPageAndEndsTheProcess() throws Exception {
        LightCamViewActivity home = home(cloud, PORCH, "Porch");
        // The token is read before logout because logout empties it, as the last assertion shows.
        String token = new Settings(app()).getToken();
        // A session cookie is set first so the null check below proves logout removed it.
        CookieManager.getInstance().setCookie(CloudServer.DOMAIN, "sessionid=1");
        home.findViewById(R.id.slide_logout).performClick();
        until(() -> exits > 0);
        Intent relogin = nextStarted();
        assertNull(CookieManager.getInstance().getCookie(CloudServer.DOMAIN));
        assertEquals(token, relogin.getStringExtra("token"));
        LoginActivity login = start(relogin);
        // The sign-in address is URL-encoded because it travels as the next parameter of the
        // logout address.
        String next = URLEncoder.encode(CloudServer.DOMAIN + "/oauth/login/?vendor_id=YOUR_VENDOR_ID&pelnoza_appcb=1");
        assertEquals(CloudServer.DOMAIN + "/oauth/logout/?token=" + token + "&next=" + next,
                shadowOf(login.webView).getLastLoadedUrl());
        assertEquals("", new Settings(app()).getToken()); // the next launch signs in afresh
    }

    @Test
    public void fiveMinutesInTheBackgroundRestartsFromTheSplashScreen() throws Exception {
        LightCamViewActivity home = home(cloud, PORCH, "Porch");
        // Turning the screen off is what starts appFinishTimer, so the test waits for it to exist.
        home.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        until(() -> home.appFinishTimer != null);
        // What the timer runs five minutes later, the app being in the background by then.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                home.getPackageName(), 1, null);
        // A cached importance marks the app's own process as not in the foreground when the task
        // checks.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        // Running the timer's task directly skips the five-minute wait.
        new ForegroundCheckTask(home).run();

        controller(home).pause().stop();
        try {
            // Restarting after the background check leads to System.exit, which throws here and
            // has already been counted.
            controller(home).restart();
        } catch (SecurityException exit) {
            // System.exit, counted in exits
        }
        until(() -> exits > 0);
        Intent splash = nextStarted();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        start(splash);
        Intent next;
        do next = nextStarted(); // a second restart request may still come first
        while (!next.getComponent().getClassName().equals(LoginActivity.class.getName()));
    }

    /**
     * Asserts that the intent asks for a viewer and returns its data URI as a string.
     */
    private static String viewed(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }
}
