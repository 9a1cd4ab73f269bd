package com.evlanex.koda;

import static com.evlanex.koda.HomeRun.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cloudstub.CloudState;
import com.evlanex.koda.Light_Cam.DeviceList.LightCamViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command, not part of the test run: mvn -B test -Dtest=StartApp
 * Runs the app from its launcher under Robolectric, against the replacement cloud and the camera
 * stand-in, and prints what each screen shows: the login page, then, with a saved token, the
 * camera list with the cloud's cameras.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void run() throws Exception {
        CloudState cloud = cloud();
        LoginActivity login = start(null);
        until(() -> login.webView.getVisibility() == View.VISIBLE);
        show(login);
        stopAll();
        cloud = cloud();
        cloud.addDevice(EMAIL, "SIMCAM00000000000001", "Porch", "kodalm01Ab12");
        LightCamViewActivity home = home(cloud, "SIMCAM00000000000002", "Garden");
        until(() -> home.loadingLayout.getVisibility() != View.VISIBLE);
        show(home);
        stopAll();
    }

    private static void show(Activity screen) {
        System.out.println("==== " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof WebView) {
            System.out.println(indent + "[page] " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
            ListAdapter rows = ((ListView) view).getAdapter();
            for (int i = 0; i < rows.getCount(); i++) {
                System.out.println(indent + "[row " + i + "]");
                print(rows.getView(i, null, (ListView) view), indent + "  ");
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
