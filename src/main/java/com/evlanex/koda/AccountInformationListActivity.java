/*
 * Shows the signed-in account's nickname and email, a password-reset entry, and the account's
 * cameras split into two lists by whether MainActivity.subscriptionMap holds an entry for each
 * camera's UID. All data comes from static fields on MainActivity, read once in onCreate, so the
 * screen shows whatever those fields held at creation. Each list gets its own
 * AccountInformationListAdapter. onRestart broadcasts one of two actions, chosen by
 * MainActivity.isRestartApp.
 */
package com.evlanex.koda;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.display.DefaultConfigs;

import java.util.ArrayList;

public class AccountInformationListActivity extends AppCompatActivity {
    public ListView hasPlanListView;
    public ListView withoutPlanListView;
    public AccountInformationListAdapter hasPlanAdapter;
    public AccountInformationListAdapter withoutPlanAdapter;


    /**
     * Runs on every resource lookup. Whenever the system font scale is not exactly 1.0, the
     * resources are rewritten with the configuration from DefaultConfigs.createDefault(), so text
     * on this screen does not follow the user's font-size setting.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = res.getConfiguration();
        if (config.fontScale != 1.0f) {
            config= DefaultConfigs.createDefault();
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return res;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_information_list);

        //設 螢幕恆亮狀態
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ImageButton back = (ImageButton)findViewById(R.id.account_information_back_button);
        back.setOnClickListener(new BackClickListener());

        //帳號資訊
        TextView name = (TextView) findViewById(R.id.account_information_user_name);
        // The null checks keep the layout's own text when the account fields have not been set.
        if (MainActivity.USER_NICKNAME != null) name.setText(MainActivity.USER_NICKNAME);
        TextView email = (TextView) findViewById(R.id.account_information_email);
        if (MainActivity.USER_EMAIL != null) email.setText(MainActivity.USER_EMAIL);
        RelativeLayout resetPassword = (RelativeLayout)findViewById(R.id.account_information_password_reset_layout);
        resetPassword.setOnClickListener(new PasswordResetClickListener());

        //帳號內攝影機資訊
        hasPlanListView = (ListView) findViewById(R.id.account_information_hasPlan_listView);
        withoutPlanListView = (ListView) findViewById(R.id.account_information_withoutPlan_listView);

        // 有訂閱方案的攝影機清單
        if ( hasPlanAdapter == null ) {
            hasPlanAdapter = new AccountInformationListAdapter(this);
        }
        ArrayList<String> hasPlanList=new ArrayList<String>();
        // When CameraList is null, no adapter is attached and the list shows nothing. When
        // CameraList is empty, the list gets one blank row instead.
        if (MainActivity.CameraList != null) {
            if (MainActivity.CameraList.size() > 0 ){
                for (int j = 0; j < MainActivity.CameraList.size(); j++) {
                    String itemUID = MainActivity.CameraList.get(j).mUID;
                    String itemName = MainActivity.CameraList.get(j).getName();
                    // A camera counts as having a plan when the map returns non-null for its UID.
                    // The second loop uses the opposite test, so each camera lands in one list.
                    // Example: camera A (UID in the map) and camera B (not in it) give [A] here
                    // and [B] below.
                    if (MainActivity.subscriptionMap.get(itemUID) != null) hasPlanList.add(itemName);
                }
            }
            // An empty result becomes a single "" item, so the list shows one empty row rather
            // than nothing.
            if (hasPlanList.size() == 0) hasPlanList.add("");
            hasPlanAdapter.updateInformation(hasPlanList);
            hasPlanListView.setAdapter(hasPlanAdapter);
        }
        // 無訂閱方案的攝影機清單
        if ( withoutPlanAdapter == null ) {
            withoutPlanAdapter = new AccountInformationListAdapter(this);
        }
        ArrayList<String> withoutPlanList=new ArrayList<String>();
        if (MainActivity.CameraList != null) {
            if (MainActivity.CameraList.size() > 0 ){
                for (int k = 0; k < MainActivity.CameraList.size(); k++) {
                    String itemUID = MainActivity.CameraList.get(k).mUID;
                    String itemName = MainActivity.CameraList.get(k).getName();
                    if (MainActivity.subscriptionMap.get(itemUID) == null) withoutPlanList.add(itemName);
                }
            }
            // Same placeholder rule as above: if every camera has a plan, this list becomes [""]
            // and shows one blank row.
            if (withoutPlanList.size() == 0) withoutPlanList.add("");
            withoutPlanAdapter.updateInformation(withoutPlanList);
            withoutPlanListView.setAdapter(withoutPlanAdapter);
        }
    }

    @Override
    public void onRestart(){
        super.onRestart();
        // isRestartApp picks which action string is broadcast. The strings must match the
        // receivers' intent filters exactly, or the broadcast reaches no one.
        if (MainActivity.isRestartApp) {
            Intent goToLoginActivity = new Intent("returnLoginActivity");
            sendBroadcast(goToLoginActivity);
        }else {
            Intent startCountdownTimer = new Intent("stopCountdownAppFinishTimer");
            sendBroadcast(startCountdownTimer);
        }
    }

//    回前一頁
    public class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AccountInformationListActivity.this.finish();
            // overridePendingTransition must come directly after finish() for the right-slide
            // animation to replace the default exit animation.
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);  //滑動方式
        }
    }

    public class PasswordResetClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Reuses SubscriptionActivity and hands it the password-change address under the extra
            // key "url". The left-slide animation mirrors the back button's right-slide.
            Intent passwordReset = new Intent(AccountInformationListActivity.this, SubscriptionActivity.class);
            passwordReset.putExtra("url", "https://account-service.example/accounts/change_password/");
            startActivity(passwordReset);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);  //滑動方式
        }
    }
}
