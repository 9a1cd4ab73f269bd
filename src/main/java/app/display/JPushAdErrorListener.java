/*
 * Volley error callback for the JPush ad check. It logs the VolleyError, then overwrites the
 * stored JPush data with an empty string through the JPushDatabase given to the constructor.
 */
package app.display;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evlanex.koda.JPush_Class.JPushDatabase;
import com.evlanex.koda.MainActivity;

/**
 * JPushAdErrorListener represents the error listener for
 * the database of this app
 * */
public class JPushAdErrorListener implements Response.ErrorListener{

  public final JPushDatabase database;


  public JPushAdErrorListener(MainActivity activity, JPushDatabase database) {
    this.database = database;
  }

  @Override
  public void onErrorResponse(VolleyError error) {
    Log.e("SmartHome" , "MainActivity - checkJPushAD -> error:"+error);
    database.updateJPushData("");
  }
}
