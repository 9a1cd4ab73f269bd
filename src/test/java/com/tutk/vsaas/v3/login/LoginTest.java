package com.tutk.vsaas.v3.login;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.Base64;

import cloudstub.CloudServer;
import cloudstub.CloudState;
import com.evlanex.koda.PelnozaMethed;
import com.tutk.pelnoza.v3.Settings;
import com.tutk.pelnoza.v3.device.Device;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sign-in and device list against the replacement cloud, through the app's own clients. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static final String UID = "ABCDEFGHJK0123456789";
    private final CloudState cloud = CloudServer.start();
    private final OkHttpClient browser = new OkHttpClient.Builder().followRedirects(false).build();
    private PelnozaMethed app;

    @Before
    public void setUp() {
        cloud.reset();
        cloud.addAccount("ann@home.test", "secret");
        cloud.addDevice("ann@home.test", UID, "Porch", "pw1");
        app = (PelnozaMethed) RuntimeEnvironment.getApplication();
        app.getSharedPreferences("PelnoZa", Context.MODE_PRIVATE).edit()
                .putString("PelnozaDomain", CloudServer.DOMAIN).commit();
        app.init(app.getSharedPreferences("PelnoZa", Context.MODE_PRIVATE).getString("PelnozaDomain", ""));
    }

    @Test
    public void signsInThroughTheLoginPageAndListsTheDevices() throws Exception {
        Login.User user = signIn();
        new Settings(app).setToken(user.Token, user.RefreshToken);
        Device.Dev[] devs = (Device.Dev[]) listDevices(app.getToken()).get(10, TimeUnit.SECONDS);
        assertEquals(1, devs.length);
        assertEquals(UID, devs[0].UUID);
        assertEquals("Porch", devs[0].Nickname);
    }

    /** After logout the token is refused with the 401 the app answers by signing out. */
    @Test
    public void refusesATokenAfterLogout() throws Exception {
        Login.User user = signIn();
        browser.newCall(new Request.Builder().url(CloudServer.DOMAIN + "/oauth/logout/?token=" + user.Token).build())
                .execute().close();
        assertEquals(401, listDevices(user.Token).get(10, TimeUnit.SECONDS));
    }

    /** What the login WebView does: posts the form, then hands the callback URL to Login. */
    private Login.User signIn() throws Exception {
        FormBody form = new FormBody.Builder().add("email", "ann@home.test").add("password", "secret").build();
        String callback;
        try (Response r = browser.newCall(new Request.Builder()
                .url(CloudServer.DOMAIN + "/oauth/login/?vendor_id=YOUR_VENDOR_ID&pelnoza_appcb=1").post(form).build()).execute()) {
            callback = r.header("Location");
        }
        CompletableFuture<Object> result = new CompletableFuture<>();
        app.login.getToken(callback, new String(Base64.encode(callback.getBytes(), Base64.DEFAULT)), false, new Login.OnLogin() {
            @Override public void OnFail(String error, int code) { result.complete(code); }
            @Override public void OnSuccess(Login.User user, int code) { result.complete(user); }
        });
        return (Login.User) result.get(10, TimeUnit.SECONDS);
    }

    /** Completes with the device array, or with the failure's code. */
    private CompletableFuture<Object> listDevices(String token) {
        CompletableFuture<Object> result = new CompletableFuture<>();
        app.vs3Method.listDevices(token, new Device.OnDevicesResp() {
            @Override public void OnDevs(Device.Dev[] devs, int code) { result.complete(devs); }
            @Override public void OnFail(String err, int code) { result.complete(code); }
        });
        return result;
    }
}
