/*
 * Shows three help entries whose titles come from string resources, and routes a tapped entry to
 * its destination. HelpGuideListAdapter renders the titles and calls back startHelpGuide with the
 * tapped title. That method compares the title against the same resources to choose between
 * opening the installation tutorial screen and sending a web address to an outside app. Like the
 * account screen, it pins the font scale and broadcasts an action on restart.
 */
package com.evlanex.koda;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.display.DefaultConfigs;

import java.util.ArrayList;

public class HelpGuideListActivity extends AppCompatActivity {
    public ListView listView;
    public HelpGuideListAdapter adapter;


    /**
     * Whenever the font scale is not exactly 1.0, rewrites the configuration with
     * DefaultConfigs.createDefault(), so the titles ignore the user's font-size setting.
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
        setContentView(R.layout.activity_help_guide_list);

        //設 螢幕恆亮狀態
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ImageButton back = (ImageButton)findViewById(R.id.help_guide_back_button);
        back.setOnClickListener(new BackClickListener());

        listView = (ListView) findViewById(R.id.help_guide_listView);
        if ( adapter == null ) {
            adapter = new HelpGuideListAdapter(this);
        }

        // Insertion order here is row order. startHelpGuide matches on these exact strings, so any
        // title change must go through the same string resources.
        ArrayList<String> helpGuides=new ArrayList<String>();
        helpGuides.add(getString(R.string.slide_menu_help_installation_tutorial));
        helpGuides.add(getString(R.string.slide_menu_help_koda_website));
        helpGuides.add(getString(R.string.slide_menu_help_youtube));
        adapter.updateInformation(helpGuides);
        listView.setAdapter(adapter);
    }

    @Override
    public void onRestart(){
        super.onRestart();
        // The broadcast action names must match the receivers' intent filters exactly, or nothing
        // reacts.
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
            HelpGuideListActivity.this.finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);  //滑動方式
        }
    }

    /**
     * Dispatches by text equality against the current-locale strings. A title equal to
     * slide_menu_help_installation_tutorial starts InstallationTutorialListActivity with a left
     * slide. The website and video entries instead build an ACTION_VIEW intent for their URI,
     * which the system hands to whatever app handles that address.
     */
    public void startHelpGuide(String item){
        Intent intent;
        Uri url=null;
        if(item.equals(getString(R.string.slide_menu_help_installation_tutorial))){
            intent = new Intent();
            intent.setClass(HelpGuideListActivity.this, InstallationTutorialListActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);  //滑動方式
        }else{
            if(item.equals(getString(R.string.slide_menu_help_koda_website))){
                url = Uri.parse("http://www.product-site.example");
            }else if(item.equals(getString(R.string.slide_menu_help_youtube))){
                url = Uri.parse("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID");
            }
            intent = new Intent(Intent.ACTION_VIEW, url);
            startActivity(intent);
        }
    }
}
