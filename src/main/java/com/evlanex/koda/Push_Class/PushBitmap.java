/*
 * Fetches an image by URL on a new thread and reports it through PushBitmapCallback: err 0 with
 * the decoded bitmap, or -1 with null when decoding yields null or the URL or connection fails.
 * The bitmap field also keeps the last decode result. The callback runs on the worker thread, and
 * a non-200 response ends without any callback.
 */
package com.evlanex.koda.Push_Class;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class PushBitmap {
	
	public Bitmap bitmap = null;
	
	public void getURLimg(Context context, final String url, PushBitmapCallback pushBitmapCallback){

		Context mContext = context.getApplicationContext();
		
		final PushBitmapCallback _pushBitmapCallback = pushBitmapCallback;
		
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					URL tempUrl = new URL(url);
					HttpURLConnection tempCon = (HttpURLConnection) tempUrl.openConnection();
					try {
					
					tempCon.connect();

					// Only status 200 is decoded; the disconnect in finally runs on every path.
					if (tempCon.getResponseCode() == 200) {
						InputStream tempIs = tempCon.getInputStream();
						Bitmap tempBitmap = BitmapFactory.decodeStream(tempIs);
						bitmap = tempBitmap;

						if (tempBitmap != null) {
							int tempWidth = tempBitmap.getWidth();
							int tempHeight = tempBitmap.getHeight();
						}
						tempIs.close();
						
						if (tempBitmap != null) {
							_pushBitmapCallback.getBitmap(0, tempBitmap);
						}else{
							_pushBitmapCallback.getBitmap(-1, null);
						}
					}
					} finally {
						tempCon.disconnect();
					}
				} catch (MalformedURLException e) {
					_pushBitmapCallback.getBitmap(-1, null);
					e.printStackTrace();
				} catch (IOException e) {
					_pushBitmapCallback.getBitmap(-1, null);
					e.printStackTrace();
				}
			}
		});
		t.start();
	}
}
