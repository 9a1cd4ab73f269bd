/*
 * Volley listener for JSONArray responses; onResponse discards each response without acting on it.
 */
package app.display;

import com.android.volley.Response;

import org.json.JSONArray;

/**
 * JsonArrayListener receives JSONArray responses.
 * */
public class JsonArrayListener implements Response.Listener<JSONArray> {

  @Override
  public void onResponse(JSONArray response) {
  }
}
