/*
 * Keeps downloaded thumbnails as files in a cache directory under the app's files directory, and
 * reads them back as drawables. Each download runs as a ThumbnailDownloadTask that is held in a
 * shared synchronized task list while it runs. As downloads finish, the optional listener is
 * called once per seven completions, and a delayed timer task is restarted. cleanCache cancels and
 * clears every queued task on a background thread, then deletes the cached files.
 */
package com.evlanex.koda.Light_Cam.DeviceList;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CacheManager {

	public interface ChacheDownloadListener{
		void gotAThumbnail();     
  }
	
	/**
	 * Takes the source URL and the cache file name as its two parameters and streams the response
	 * body into that file; the result passed on is always null.
	 */
	public class ThumbnailDownloadTask extends AsyncTask<String, Void, String> {
		public final CacheManager owner = CacheManager.this;
		
		public ThumbnailDownloadTask() {
		}

		@Override
		public String doInBackground(String... arg0) {
			URL url = null;
			HttpURLConnection con = null;
			FileOutputStream fos = null;
			InputStream input = null;
			// Set only after the whole body has been copied; if it stays false, the finally block
			// deletes the partly written file.
			boolean complete = false;
			try {
		        url = new URL(arg0[0]);
		        
				fos = new FileOutputStream(context.getFilesDir().toString() + "myCache/" + arg0[1]);
		        con = (HttpURLConnection)url.openConnection();
		        con.connect();

		        // A non-200 reply returns early, but finally still runs and deletes the already
		        // created empty file because complete is false.
		        if (con.getResponseCode()!=HttpURLConnection.HTTP_OK) {
		        	return null;
				}
		        
		        input = con.getInputStream();
		        
		        byte[] buffer = new byte[4096];
				int n = - 1;

				while ((n = input.read(buffer)) != -1)
				{
				    // Checked once per 4096-byte chunk so that cancel(true) from cleanCache stops
				    // a long download quickly.
				    if (isCancelled()) {
						input.close();
						return null;
					}
					fos.write (buffer, 0, n);
				}
				
				complete = true;
			} catch (MalformedURLException e) {
		      e.printStackTrace();
		    } catch (IOException e) {
		      e.printStackTrace();
		    } finally {
		    	if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (!complete && fos != null) {
					new File(context.getFilesDir().toString() + "myCache/" + arg0[1]).delete();
				}
				if (con != null) {
					con.disconnect();
				}
		      }
			return null;
		}

		@Override
		public void onPostExecute(String result) {
			// AsyncTask calls this on the UI thread only for tasks that were not cancelled, and it
			// counts failed downloads too; on the seventh finish the count resets to 0 and the
			// listener is told.
			tasks.remove(this);
			thumbCount++;
			// notify the listener once every 7 finished downloads
			if (downloadListener!=null&&thumbCount>=7) {
				thumbCount = 0;
				downloadListener.gotAThumbnail();
			}
			//set cleanup task
			  if(cleanupTask != null)
		            cleanupTask.cancel();
		 
		        cleanupTask = new ThumbnailTimerTask(this);
		        timer.schedule(cleanupTask, 4000);
		}
		
	} 

	public Context context;
	/**
	 * Iterating a synchronized list needs its lock held by hand, which cleanCache does.
	 */
	public List<ThumbnailDownloadTask> tasks = Collections.synchronizedList(new ArrayList<CacheManager.ThumbnailDownloadTask>());
	public ChacheDownloadListener downloadListener = null;
	
	public Timer timer = new Timer();
    public TimerTask cleanupTask;
	
	public int thumbCount =0;
	
	public CacheManager(Context context) {
		super();
		this.context = context;
        // Created once here; a false return from mkdir is ignored.
        File chacheDir = new File(this.context.getFilesDir().toString() + "myCache");
        if (!chacheDir.exists()) {
        	try {
				chacheDir.mkdir();
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void setChacheDownloadListener(ChacheDownloadListener listener) {
		this.downloadListener = listener;
	}
	
	public void removeChacheDownloadListener() {
		this.downloadListener = null;
	}
	
	public boolean queryCache(String name) {
		File cachedFile = new File(context.getFilesDir().toString() + "myCache/" + name);
		return cachedFile.exists();
	}
	
	public Drawable getCache(String name) {
		File cachedFile = new File(context.getFilesDir().toString() + "myCache/" + name);
		if (cachedFile.exists()) {
			return BitmapDrawable.createFromPath(cachedFile.getPath());
		} else {
			return null;
		}
	}
	
	public void downloadThumb(String address, String name) {
		ThumbnailDownloadTask task = new ThumbnailDownloadTask();
		// Added before execute so that cleanCache can find and cancel it.
		tasks.add(task);
		task.execute(address, name);
	}
	
	public void cleanCache () {
		new Thread (new Runnable() {

			@Override
			public void run() {
				// The lock is held for the whole loop, so the task list cannot change while it is
				// being cleared.
				synchronized (tasks) {
					Iterator<ThumbnailDownloadTask> iterator = tasks.iterator();
					while (iterator.hasNext()) {
						AsyncTask task = (AsyncTask) iterator.next();
						if (task!=null) {
							task.cancel(true);
						}
						iterator.remove();
					}
				}
				File sdDir= new File(context.getFilesDir().toString() + "myCache");
    			// Deletes each entry one by one.
    			String[] children = sdDir.list();
		        for (int i = 0; i < children.length; i++)
		        {
		            new File(sdDir, children[i]).delete();
		        }
			}}).start();
	}
}
