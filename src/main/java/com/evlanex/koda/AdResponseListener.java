/*
 * Handles a Volley response that lists adverts. For each entry it starts one AdvertDownloadTask on
 * the entry's image_url, tagging the task with that entry's ad_url. After the loop it calls
 * updateJPushData with an empty string. The response must be a JSONArray, or the cast throws.
 */
package com.evlanex.koda;

import com.android.volley.Response;
import com.evlanex.koda.JPush_Class.JPushDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdResponseListener implements Response.Listener {

    public final MainActivity activity;
    public final JPushDatabase database;

    public AdResponseListener(MainActivity activity, JPushDatabase database) {
        this.activity = activity;
        this.database = database;
    }

    @Override
    public void onResponse(Object response) {
        JSONArray resultArray = (JSONArray) response;
        for (int i = 0; i < resultArray.length(); i++) {
            // An entry missing either key throws JSONException; it is printed and skipped, and the
            // loop goes on with the next entry.
            try {
                JSONObject obj = resultArray.getJSONObject(i);
                // savedText is overwritten for each entry; each entry's image download keeps its
                // own ad_url, which the dialog opens.
                activity.savedText = obj.getString("ad_url");
                String imageUrl = obj.getString("image_url");
                String savedText = activity.savedText;
                // AdvertDownloadTask is an inner class of MainActivity, so each task is bound to
                // this activity instance.
                MainActivity.AdvertDownloadTask task = activity.new AdvertDownloadTask();
                task.adUrl = savedText;
                task.execute(imageUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs once after the loop, even when the array is empty.
        database.updateJPushData("");
    }
}
