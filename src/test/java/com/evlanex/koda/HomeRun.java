package com.evlanex.koda;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.evlanex.koda.Light_Cam.DeviceList.LightCamViewActivity;
import com.google.firebase.FirebaseApp;
import cloudstub.CloudServer;
import cloudstub.CloudState;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tutk.pelnoza.v3.Settings;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Test support: the app run from its launcher against the replacement cloud, one account. */
final class HomeRun {
    static final String EMAIL = "ann@home.test";

    /** System.exit calls since cloud(): they throw instead of ending the JVM, until stopAll. */
    static volatile int exits;

    /** Fresh cloud state with the account; the app's domain setting points at it. */
    static CloudState cloud() {
        exits = 0;
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) {}

            @Override public void checkExit(int status) {
                exits++;
                throw new SecurityException("System.exit(" + status + ")");
            }
        });
        CloudState cloud = CloudServer.start();
        cloud.reset();
        cloud.addAccount(EMAIL, "secret");
        app().getSharedPreferences("PelnoZa", 0).edit().putString("PelnozaDomain", CloudServer.DOMAIN).commit();
        return cloud;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A saved token, as a past sign-in leaves it, stamped ageMs ago. */
    static void signedIn(CloudState cloud, long ageMs) {
        String token = cloud.issueToken(EMAIL);
        Settings settings = new Settings(app());
        settings.setToken(token, cloud.tokens.get(token).refresh);
        settings.setTokenTime(System.currentTimeMillis() - ageMs);
    }

    /** Signed in with cameras on the account, the launcher hands on to the camera list; returns it. */
    static LightCamViewActivity home(CloudState cloud, String... uidNamePairs) throws Exception {
        for (int i = 0; i < uidNamePairs.length; i += 2) {
            cloud.addDevice(EMAIL, uidNamePairs[i], uidNamePairs[i + 1], "kodalm01Ab" + i);
        }
        signedIn(cloud, 0);
        // On a phone Firebase's provider initialises it; Robolectric runs no providers.
        FirebaseApp.initializeApp(app());
        // A phone with mounted, free storage (Robolectric has neither): last photos are kept.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        start(null);
        LightCamViewActivity home = start(nextStarted());
        until(() -> home.deviceListView.getAdapter() != null && home.deviceListView.getAdapter().getCount() == cloud.devices.size() + 1);
        return home;
    }

    /** Starts the activity the launcher intent names (or the given intent's) and resumes it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) throws Exception {
        if (intent == null) intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        STARTED.add(controller);
        try {
            controller.setup();
        } catch (SecurityException e) {
            if (!e.getMessage().startsWith("System.exit")) throw e; // counted in exits
        }
        return controller.get();
    }

    private static final List<ActivityController<?>> STARTED = new ArrayList<>();

    /** Stops the timers the started screens leave running, so none reaches the next test. */
    static void stopAll() {
        for (ActivityController<?> c : STARTED) {
            Activity a = c.get();
            if (a instanceof LoginActivity && ((LoginActivity) a).timer != null) ((LoginActivity) a).timer.cancel();
            if (a instanceof MainActivity && ((MainActivity) a).pollTimer != null) ((MainActivity) a).pollTimer.cancel();
            if (a instanceof MainActivity) ((MainActivity) a).stopAppFinishTimer();
        }
        STARTED.clear();
        if (MainActivity.networkCheckTimer != null) MainActivity.networkCheckTimer.cancel();
        MainActivity.networkCheckTimer = null;
        System.setSecurityManager(null);
        MainActivity.mApp = null;
        MainActivity.CameraList = null;
        MainActivity.DeviceList = null;
    }

    /** The next activity the app asked to start (from any thread), waiting for it. */
    static Intent nextStarted() {
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null
                && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(next[0].getAction()));
        return next[0];
    }

    /** The controller of an activity this class started. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> controller(T activity) {
        for (ActivityController<?> c : STARTED) if (c.get() == activity) return (ActivityController<T>) c;
        throw new IllegalArgumentException();
    }

    /** Runs the main looper, its clock along with real time, until the condition holds (20 s at most). */
    static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            } catch (SecurityException e) {
                if (!e.getMessage().startsWith("System.exit")) throw e; // counted in exits
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Makes the cloud answer 500 on paths starting with prefix (null: serve normally again). */
    static void failWith500(CloudState cloud, String prefix) throws Exception {
        Constructor<?> api = Class.forName("cloudstub.CloudApi").getDeclaredConstructor(CloudState.class);
        api.setAccessible(true);
        HttpHandler real = (HttpHandler) api.newInstance(cloud);
        for (Object server : (List<?>) System.getProperties().get("cloudstub.servers")) {
            ((HttpServer) server).removeContext("/");
            ((HttpServer) server).createContext("/", exchange -> {
                if (prefix == null || !exchange.getRequestURI().getPath().startsWith(prefix)) {
                    real.handle(exchange);
                } else {
                    exchange.sendResponseHeaders(500, -1);
                    exchange.close();
                }
            });
        }
    }
}
