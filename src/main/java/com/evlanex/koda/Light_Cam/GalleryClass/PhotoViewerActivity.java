/*
 * Full-screen viewer for one photo out of a list of gallery file paths passed in the launching
 * intent. onCreate decodes the chosen file, fills the date and time labels from its name and wires
 * the share, delete and back buttons. Touches on the image go through a GestureDetector: a tap
 * toggles the top and bottom bars, and a horizontal fling steps through the list with wraparound,
 * skipping paths containing "mp4". position, file_counter, photo_files and temp_filename are the
 * shared state that flings, deletion and sharing all read and update. Deleting a photo reports
 * RESULT_OK and closes the viewer.
 */
package com.evlanex.koda.Light_Cam.GalleryClass;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import app.display.DefaultConfigs;

import com.evlanex.koda.Light_Cam.DeviceList.ExportFileClass;
import com.evlanex.koda.MainActivity;
import com.evlanex.koda.R;

import java.io.File;
import java.util.List;

public class PhotoViewerActivity extends AppCompatActivity implements View.OnTouchListener, GestureDetector.OnGestureListener {
    public TextView dateText, timeText;
    /**
     * hided is true while the bars are shown, and each single tap flips it; exporting blocks a
     * second share tap while one is being started.
     */
    public boolean hided = true, exporting = false;
    public RelativeLayout title_bar, tool_bar;// top and bottom bar
    /**
     * position indexes photo_files, and file_counter caches the list size, so it must be refreshed
     * whenever the list changes.
     */
    public int position, file_counter;
    public String temp_filename;//file's path
    public List<String> photo_files;//all files, photos and videos
    public GestureDetector gestureDetector;

    public ImageView imageView, imageBG;

    public final static int SHARE = 1, DELETE = 0;

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        if (resources.getConfiguration().fontScale != 1) {
            Configuration defaultConfig = DefaultConfigs.createDefault();
            resources.updateConfiguration(defaultConfig, resources.getDisplayMetrics());
        }
        return resources;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The launching intent must carry "filename" (the path to show), "files" (the whole path
        // list) and "pos" (the index of that path in the list); missing extras or a missing list
        // throw a NullPointerException here.
        Bundle bundle = getIntent().getExtras();
        temp_filename = bundle.getString("filename");//get current file path.

        photo_files = bundle.getStringArrayList("files");// get all files in folder
        position = bundle.getInt("pos");//get file position

        file_counter = photo_files.size(); //get all files
        setContentView(R.layout.photoviewactivity);// initial view

        title_bar = (RelativeLayout) findViewById(R.id.layoutTitleBar);
        tool_bar = (RelativeLayout) findViewById(R.id.layoutToolBar);
        dateText = (TextView) findViewById(R.id.tvDate);
        timeText = (TextView) findViewById(R.id.tvTime);

        ImageButton share_button = (ImageButton) findViewById(R.id.btnShare);
        ImageButton remove_button = (ImageButton) findViewById(R.id.btnRemove);

        imageView = (ImageView) findViewById(R.id.imgPhoto);
        imageBG = (ImageView) findViewById(R.id.imgBG);
        // decodeFile returns null for a file it cannot decode, which leaves the ImageView empty.
        Bitmap bitmap = BitmapFactory.decodeFile(temp_filename);
        imageView.setImageBitmap(bitmap);
        gestureDetector = new GestureDetector(this);
        // Only the image view feeds the gesture detector, so taps and flings elsewhere on the
        // screen do nothing.
        imageView.setOnTouchListener(this);
        //获取图片拍摄日期和时间
        setTextDateTime(temp_filename);

        ImageButton btnback=findViewById(R.id.photoViewer_back);
        btnback.setOnClickListener(new BackClickListener());

        share_button.setOnClickListener(new View.OnClickListener() {
    	    @Override
    	    public void onClick(View view) {
                // The flag is set before building the URI and cleared only after the export call
                // returns with a non-null URI.
                if (!exporting){
                    exporting = true;
                    File _file = new File(temp_filename);// get the file
                    //获取文件的URI
                    Uri _uri;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
                        _uri = Uri.fromFile(_file);
                    }else{
                        String authority = getPackageName() + ".fileprovider";
                        _uri = FileProvider.getUriForFile(PhotoViewerActivity.this, authority, _file);
                    }
                    if (_uri != null){
                        //启动导出相关
                        ExportFileClass exportFileClass = new ExportFileClass();
                        exportFileClass.exportSinglePhoto(PhotoViewerActivity.this,_uri);
                        exporting = false;
                    }
                }
    	    }
    	});

        remove_button.setOnClickListener(new View.OnClickListener() {
    	    @Override
    	    public void onClick(View view) {
                // The confirmation reuses the device-removal dialog layout, replacing its message
                // and OK label with gallery texts.
                final AlertDialog dialog = new AlertDialog.Builder(PhotoViewerActivity.this).create();
                LayoutInflater inflater = dialog.getLayoutInflater();
                View _view = inflater.inflate(R.layout.light_cam_remove_device_dialog, null);
                TextView tips = (TextView)_view.findViewById(R.id.removeMessage);
                tips.setText(getString(R.string.gallery_delete_this_event));
                final Button btn_delete = (Button)_view.findViewById(R.id.removeDevice_ok);
                btn_delete.setText(getString(R.string.gallery_delete));
                btn_delete.setOnClickListener(new View.OnClickListener() {
            	    @Override
            	    public void onClick(View view) {
                        // removePhoto finishes the activity itself; the dismiss still runs
                        // afterwards so the dialog window is closed too.
                        removePhoto();
                        dialog.dismiss();
            	    }
            	});
                Button btn_cancel = (Button)_view.findViewById(R.id.removeDevice_cancel);
                btn_cancel.setOnClickListener(new View.OnClickListener() {
            	    @Override
            	    public void onClick(View view) {
                        dialog.dismiss();
            	    }
            	});
                dialog.setView(_view);
                dialog.show();
    	    }
    	});
    }

    /**
     * Takes the characters after the last '/' of the path, strips ".jpg" and ".mp4", then uses
     * characters 0 to 9 as the date label and 10 to 18 as the time label. Example:
     * "abcdefghij_12345678.jpg" gives date "abcdefghij" and time "_12345678". The stripped name
     * must be at least 19 characters long or substring throws StringIndexOutOfBoundsException; a
     * null path leaves an empty string and throws the same way.
     */
    public final void setTextDateTime(String file_name){
        String date_text = "";
        String time_text = "";

	if (file_name != null) {
	    // Builds the name backwards one character at a time, stopping at the first '/' from the
	    // end; index 0 is never read.
	    for (int n = file_name.length()-1; n > 0; n--) {
		if (file_name.charAt(n) != '/')
		    date_text = String.format("%s%s", file_name.charAt(n), date_text);
		else
		    break;
	    }
	}
        //get the photo date.
        date_text = date_text.replace(".jpg","");
        date_text = date_text.replace(".mp4","");
        time_text = date_text.substring(10,19);
        date_text = date_text.substring(0,10);

        dateText.setText(date_text);
        timeText.setText(time_text);
    }

    /**
     * Back closes the viewer with the same right-slide transition as the back button; other keys
     * get the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

    	switch (keyCode) {	
    		case KeyEvent.KEYCODE_BACK:
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	    		return false;
    		default:
    			return super.onKeyDown(keyCode, event);
    	}
    }

	@Override
	public void onRestart() {
		super.onRestart();

            // Each return to the foreground sends one of two app-wide broadcasts, chosen by
            // MainActivity.isRestartApp.
            if (MainActivity.isRestartApp)
                sendBroadcast(new Intent("returnLoginActivity"));
            else
                sendBroadcast(new Intent("stopCountdownAppFinishTimer"));
	}

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {//单击事件
        // When hided is true the bars are visible: they are set GONE and slide out, and the
        // background fades out and turns black when that fade ends. Otherwise the bars become
        // visible and slide in while the background fades back in.
        if (hided) {
            hided = false;
            title_bar.setVisibility(View.GONE);

            title_bar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.topbar_slide_hide));
            tool_bar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_hide));
            tool_bar.setVisibility(View.GONE);
            Animation fade = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            fade.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    imageBG.setBackgroundColor(Color.BLACK);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            imageBG.startAnimation(fade);
        } else {
            hided = true;
            title_bar.setVisibility(View.VISIBLE);
            tool_bar.setVisibility(View.VISIBLE);
            title_bar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.topbar_slide_show));
            tool_bar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_show));

            imageBG.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float velocityX, float velocityY) {
        // A fling counts only if the touch moved more than 20 pixels sideways: right-to-left moves
        // forward, left-to-right moves back, and both wrap around. With 5 files, forward from
        // index 4 gives 0 and back from 0 gives 4. Any other fling keeps position and just
        // redisplays the current path.
        if (motionEvent.getX() - motionEvent1.getX() > 20 && Math.abs(velocityX) > 0) {
            if (position == file_counter - 1)
                position = 0;
            else
                position++;
        }
        else if (motionEvent1.getX() - motionEvent.getX() > 20 && Math.abs(velocityX) > 0) {
            if (position == 0)
                position = file_counter - 1;
            else
                position--;
        }
        temp_filename = photo_files.get(position);

        // Paths containing "mp4" anywhere are skipped by repeating the same step in the same
        // direction; the loop ends only when it reaches a path without "mp4".
        while (temp_filename.contains("mp4")) {     //视频跳过
            if (motionEvent.getX() - motionEvent1.getX() > 20 && Math.abs(velocityX) > 0) {
                if (position == file_counter - 1)
                    position = 0;
                else
                    position++;
            }
            else if (motionEvent1.getX() - motionEvent.getX() > 20 && Math.abs(velocityX) > 0) {
                if (position == 0)
                    position = file_counter - 1;
                else
                    position--;
            }
            temp_filename = photo_files.get(position);
        }

        Bitmap bitmap = BitmapFactory.decodeFile(temp_filename);
        imageView.setImageBitmap(bitmap);
        setTextDateTime(temp_filename);
        return false;
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    /**
     * Every touch on the image goes to the gesture detector, and returning true keeps the view
     * receiving the rest of the gesture that onFling and onSingleTapUp need.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        gestureDetector.onTouchEvent(motionEvent);
        return true;
    }

    /**
     * Gives the on-screen back button the same exit as the Back key.
     */
    public class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {//点击返回时的处理
	    	finish();
	    	overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }
    
    /**
     * Deletes the file on disk and its list entry, picks a non-video path to show, and then always
     * reports RESULT_OK and finishes, so the newly chosen image is visible only until the activity
     * closes.
     */
    public void removePhoto() {
    	File file = new File(temp_filename);
        file.delete();
		// Removing by index shifts later entries down, so position now points at the path that
		// followed the deleted one.
		photo_files.remove(position);//remove the file
        file_counter = photo_files.size();
        if (file_counter > 0) {
			// An index at or past the new last slot restarts from 0. Example: with 3 files,
			// deleting index 1 leaves 2 files, and since 1 >= 1 the viewer moves to index 0.
			if (position >= file_counter - 1)
				position = 0;
			temp_filename = photo_files.get(position);
            boolean flag = false;
            // Walks forward past "mp4" paths. If the walk steps past the end (position equals
            // file_counter), the next pass still sees the same video path, resets position to 0
            // and breaks with flag false, so nothing new is displayed.
            while (!flag) {
                if (temp_filename.contains("mp4")) {     //视频跳过
                    if (position <= file_counter - 1) {
                        position++;
                        if (position < file_counter)
                            temp_filename = photo_files.get(position);
                        continue;
                    }
                    position = 0;
                    break;
                }
                flag = true;
            }
            if (flag) {
                temp_filename = photo_files.get(position);
                Bitmap bitmap = BitmapFactory.decodeFile(temp_filename);
                imageView.setImageBitmap(bitmap);//show image
                setTextDateTime(temp_filename);
            }
        }
        setResult(RESULT_OK, new Intent());
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
