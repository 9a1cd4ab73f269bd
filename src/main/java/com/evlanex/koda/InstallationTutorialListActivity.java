/*
 * Shows a screen listing four installation tutorial titles and opens the matching video when one
 * is picked. onCreate fills lastMessageList from string resources and hands it to
 * InstallationTutorialListAdapter, whose row buttons call back into startInstallationVideo with
 * the tapped title. That method matches the title against the same string resources to choose a
 * YouTube link and opens it with an ACTION_VIEW intent. getResources overrides the system font
 * scale, and onRestart sends one of two broadcasts depending on MainActivity.isRestartApp.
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

public class InstallationTutorialListActivity  extends AppCompatActivity
{
    // 教學影片標題列表
    private ArrayList<String> lastMessageList = new ArrayList<String>();
    // 教學影片列表的 adapter
    public InstallationTutorialListAdapter adapter;
    // 教學影片列表
    public ListView listView;

    // 設定字型比例
    @Override
    public Resources getResources() {
        Resources res = super.getResources();

        // The configuration is replaced only when the font scale differs from 1, so the usual case
        // skips the update; for example, a system scale of 1.3 would otherwise enlarge every title
        // in the list.
        if (res.getConfiguration().fontScale != 1) {
            Configuration newConfig = DefaultConfigs.createDefault();
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_installation_tutorial);

        // The screen stays on while this activity's window is showing.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 返回按鈕
        final ImageButton backButton = (ImageButton) findViewById(R.id.help_installation_back_button);

        // 返回按鈕點擊事件
        backButton.setOnClickListener(new BackButtonClickListener());

        // 初始化 Listview
        listView = (ListView) findViewById(R.id.help_installation_listView);
        // 如果 install Listview的adapter 為空 -> 新增 adapter
        if (adapter == null)
            adapter = new InstallationTutorialListAdapter(this);

        // 新增文字列表
        lastMessageList.add(getString(R.string.slide_menu_help_installation_tutorial_1));
        // The order of these adds is the order of the rows on screen. The same resource strings
        // also serve as the keys that startInstallationVideo matches against, so a row's title and
        // its video stay paired.
        lastMessageList.add(getString(R.string.slide_menu_help_installation_tutorial_2));
        lastMessageList.add(getString(R.string.slide_menu_help_installation_tutorial_3));
        lastMessageList.add(getString(R.string.slide_menu_help_installation_tutorial_4));

        // 更新listview
        adapter.updateInformation(lastMessageList);
        // 設置adapter
        listView.setAdapter(adapter);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // 回到登入頁
        if (MainActivity.isRestartApp)
        {
            // The broadcast sent depends on the static MainActivity.isRestartApp flag read at this
            // moment; the receivers for these action names are registered outside this class.
            sendBroadcast(new Intent("returnLoginActivity"));
        }
        // 停止自動結束app的計時器
        else
        {
            sendBroadcast(new Intent("stopCountdownAppFinishTimer"));
        }
    }

    // 返回按鈕點擊事件
    public class BackButtonClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view) {
            // overridePendingTransition runs after finish so that the slide-right animation
            // applies to this exit instead of the default transition.
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    // 開啟youtube連結
    public void startInstallationVideo(String name)
    {
        // The title passed in is compared with each tutorial string in turn. For example, tapping
        // the second row passes the text of tutorial_2, which fails the first test and matches the
        // second, selecting the second link.
        Uri uri = null;
        if (name.equals(getString(R.string.slide_menu_help_installation_tutorial_1)))
            uri = Uri.parse("https://www.youtube.com/watch?v=Rn_J2tCloeM&list=PL5j02GCpZs92ChUwoUQKsmPa8H0nL2VTu");
        else if (name.equals(getString(R.string.slide_menu_help_installation_tutorial_2)))
            uri = Uri.parse("https://www.youtube.com/watch?v=1djv5qUeNPY&list=PL5j02GCpZs92ChUwoUQKsmPa8H0nL2VTu&index=2");
        else if (name.equals(getString(R.string.slide_menu_help_installation_tutorial_3)))
            uri = Uri.parse("https://www.youtube.com/watch?v=28Y0sHwTzZo&list=PL5j02GCpZs92ChUwoUQKsmPa8H0nL2VTu&index=5");
        else if (name.equals(getString(R.string.slide_menu_help_installation_tutorial_4)))
            uri = Uri.parse("https://www.youtube.com/watch?v=nfFIV5Rq9x0&list=PL5j02GCpZs92ChUwoUQKsmPa8H0nL2VTu&index=3");
        // ACTION_VIEW with an http link lets the system choose a browser or video app to handle
        // it.
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(it);
    }

}
