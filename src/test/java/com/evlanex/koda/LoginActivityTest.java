/*
 * Tests the launcher's LoginActivity and a subclass of the cloud SDK's LoginActivity against the
 * stub cloud, using helpers statically imported from HomeRun. No browser is involved. signInOnPage
 * posts the credentials to the login page and returns the redirect's Location. That callback URL
 * is then handed to the WebView client's shouldOverrideUrlLoading, as a loaded page would. The
 * cases are a fresh sign-in, and a saved token that is used as is, renewed, or sent back to the
 * page depending on its age and client registration. Further cases are a refused code, a server
 * error, the offline dialog's retry, and the SDK screen's page load and error dialog.
 */
package com.evlanex.koda;

import static com.evlanex.koda.HomeRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.lifecycle.Lifecycle;

import cloudstub.CloudServer;
import cloudstub.CloudState;
import com.evlanex.koda.Light_Cam.DeviceList.LightCamViewActivity;
import com.tutk.pelnoza.v3.Settings;
import com.tutk.vsaas.v3.login.Login;

import java.time.Duration;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The launcher's sign-in screen against the replacement cloud. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Both sign-in screens must load exactly this URL: the domain's /oauth/login/ path with the
     * vendor id and pelnoza_appcb=1.
     */
    private static final String LOGIN_PAGE = CloudServer.DOMAIN + "/oauth/login/?vendor_id=YOUR_VENDOR_ID&pelnoza_appcb=1";
    private final CloudState cloud = cloud();

    @After
    public void tearDown() {
        stopAll();
    }

    @Test
    public void launcherShowsTheLoginPageAndSignsInThroughIt() throws Exception {
        LoginActivity login = start(null);
        assertTrue(login.getApplication() instanceof PelnozaMethed);
        assertEquals(Lifecycle.State.RESUMED, login.getLifecycle().getCurrentState());
        assertSame(login.webView, login.findViewById(R.id.web_view));
        assertEquals(LOGIN_PAGE, shadowOf(login.webView).getLastLoadedUrl());
        // The page becomes visible asynchronously, so the test waits for it.
        until(() -> login.webView.getVisibility() == View.VISIBLE);

        reachCallback(login, signInOnPage());
        assertEquals(LightCamViewActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The token now in Settings must be one the stub cloud actually issued.
        assertTrue(cloud.tokens.containsKey(new Settings(app()).getToken()));
    }

    @Test
    public void savedTokenEntersDirectlyOrIsRefreshedAfterTwoHoursOrSignsInAgain() throws Exception {
        // With an age of 60 000 ms (one minute), the saved token opens the camera list and stays
        // unchanged.
        signedIn(cloud, 60_000);
        String fresh = new Settings(app()).getToken();
        start(null);
        assertEquals(LightCamViewActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(fresh, new Settings(app()).getToken());

        // 3 × 3 600 000 ms is three hours, past the two-hour mark, so a renewal is attempted; with
        // the client unknown it fails and the page loads instead.
        signedIn(cloud, 3 * 3600_000);
        LoginActivity refused = start(null); // the cloud does not know the app's client yet
        until(() -> LOGIN_PAGE.equals(shadowOf(refused.webView).getLastLoadedUrl()));

        // Once the client is registered, the same three-hour token is renewed into a new one the
        // cloud knows.
        cloud.addClient("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET");
        signedIn(cloud, 3 * 3600_000);
        String old = new Settings(app()).getToken();
        start(null);
        assertEquals(LightCamViewActivity.class.getName(), nextStarted().getComponent().getClassName());
        String renewed = new Settings(app()).getToken();
        assertNotEquals(old, renewed);
        assertTrue(cloud.tokens.containsKey(renewed));
    }

    @Test
    public void refusedCallbackEndsTheProcessAndServerErrorOffersTheLoginPageAgain() throws Exception {
        LoginActivity login = start(null);
        String callback = signInOnPage();
        // Inserting "x" after "code=" corrupts the authorization code, so the callback is refused;
        // exits counts the resulting process end.
        reachCallback(login, callback.replace("code=", "code=x"));
        until(() -> exits > 0);

        // Makes the callback path answer 500; the finally block clears it even if the wait fails,
        // so later tests see a working server.
        failWith500(cloud, "/oauth/client-callback");
        try {
            reachCallback(login, signInOnPage());
            until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        } finally {
            failWith500(cloud, null);
        }
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.server_maintenance), shadowOf(notice).getMessage().toString());
        // The negative button on the maintenance notice reloads the login page and leaves the
        // activity open.
        notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(LOGIN_PAGE, shadowOf(login.webView).getLastLoadedUrl());
        assertFalse(login.isFinishing());
    }

    @Test
    public void noNetworkDialogRetriesAfterFiveSeconds() throws Exception {
        cloud.setOnline(false);
        LoginActivity login = start(null);
        // Waits for the dialog that carries btnSingle, the offline notice, rather than any dialog.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnSingle) != null);
        Dialog offline = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, login.webView.getVisibility());
        cloud.setOnline(true);
        offline.findViewById(R.id.btnSingle).performClick();
        assertFalse(offline.isShowing());
        // The retry is scheduled five seconds out, so five seconds of looper time are run before
        // the page is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        until(() -> login.webView.getVisibility() == View.VISIBLE);
    }

    /** The cloud SDK's sign-in screen as an app subclasses it. */
    public static class CloudLogin extends com.tutk.vsaas.v3.activity.LoginActivity {
        /**
         * Error messages are ignored here; the tests observe only the page, the tokens and the
         * started activity.
         */
        @Override public void onErrorMessageListener(ErrorMessages messages) {}

        @Override public Login getLogin() {
            // Points the SDK's login at the stub domain.
            return new Login(CloudServer.DOMAIN);
        }

        @Override public Class getNextActivity() {
            return LightCamViewActivity.class;
        }
    }

    @Test
    public void sdkLoginScreenLoadsItsPageAndSignsInThroughIt() throws Exception {
        Settings settings = new Settings(app());
        settings.setDomain(CloudServer.DOMAIN);
        // The SDK screen builds its page URL from this domain and vendor, which yields LOGIN_PAGE.
        settings.setVendor("YOUR_VENDOR_ID");
        CloudLogin login = Robolectric.buildActivity(CloudLogin.class).setup().get();
        assertEquals(LOGIN_PAGE, shadowOf(login.webView).getLastLoadedUrl());

        // The WebViewClient is called directly, as it would be when the page redirects to the
        // callback.
        shadowOf(login.webView).getWebViewClient().shouldOverrideUrlLoading(login.webView, signInOnPage());
        assertEquals(LightCamViewActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(cloud.tokens.containsKey(settings.getToken()));
    }

    @Test
    public void sdkLoginScreenStillShowsItsErrorDialogAfterAPause() throws Exception {
        Settings settings = new Settings(app());
        settings.setDomain(CloudServer.DOMAIN);
        settings.setVendor("YOUR_VENDOR_ID");
        ActivityController<CloudLogin> controller = Robolectric.buildActivity(CloudLogin.class).setup();
        CloudLogin login = controller.get();
        // The dialog is installed before a pause and resume, so the test checks that it is still
        // used after the lifecycle pass.
        login.setErrorDialog(new Dialog(login));
        controller.pause().resume();

        shadowOf(login.webView).getWebViewClient().shouldOverrideUrlLoading(login.webView, signInOnPage().replace("code=", "code=x"));
        until(() -> login.errorDialog.isShowing());
    }

    /** What the user does on the login page: the form post answers with the callback URL. */
    private static String signInOnPage() throws Exception {
        // Redirects are not followed, so the 3xx response keeps the callback URL in its Location
        // header.
        OkHttpClient browser = new OkHttpClient.Builder().followRedirects(false).build();
        FormBody form = new FormBody.Builder().add("email", EMAIL).add("password", "secret").build();
        try (Response r = browser.newCall(new Request.Builder().url(LOGIN_PAGE).post(form).build()).execute()) {
            return r.header("Location");
        }
    }

    private static void reachCallback(LoginActivity login, String url) {
        WebView web = login.webView;
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }
}
