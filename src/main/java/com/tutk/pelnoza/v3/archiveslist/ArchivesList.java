/*
 * Fetches a page of archived event records with an HTTP GET and hands the parsed result to a
 * listener supplied by the caller. listArchivesList sends the request through its HttpHelper. On a
 * 200 reply it passes the body text to parseArchives, which builds an Archives holding the paging
 * fields plus one ArchivesData per element of the reply's result array. Any other status, and any
 * transport error, goes to the listener's OnFail instead.
 */
package com.tutk.pelnoza.v3.archiveslist;

import com.tutk.pelnoza.v3.HttpHelper;
import com.tutk.pelnoza.v3.JSONParser;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArchivesList {
    /**
     * Public and created in the constructor, so every request made by this instance goes through
     * the same helper.
     */
    public HttpHelper httpHelper = null;

    public ArchivesList() {
        httpHelper = new HttpHelper();
    }

    /**
     * Callback contract for listArchivesList; rspCode carries the HTTP status, or -1 when no
     * response arrived.
     */
    public interface OnArchivesResp{
        void OnArchives(Archives res, int rspCode);
        void OnFail(String msg, int rspCode);
    }

    public void listArchivesList(String url, String apikey, final OnArchivesResp listener) {
        httpHelper.doHttpGet(url, apikey, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // -1 marks a transport failure because there is no HTTP status; the message is the
                // exception text prefixed with "resp == ".
                listener.OnFail("resp == " + e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int responseCode = response.code();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // string() reads the whole body and closes it, so this path needs no separate
                    // close.
                    String resp = response.body().string();
                    // parseArchives returns null when the body does not parse as the expected
                    // JSON, so OnArchives can receive null together with status 200.
                    listener.OnArchives(parseArchives(resp), responseCode);
                } else {
                    // The body is not read on this path, so the response is closed explicitly to
                    // release its connection.
                    response.close();
                    listener.OnFail("data error", responseCode);
                }
            }
        });
    }


    /**
     * Maps the reply JSON onto a new Archives, reading each key only when checkValue reports it,
     * so an absent key leaves the field's default (0 or ""). Any JSONException, for example a body
     * that is not an object or a result element that is not an object, discards the partial work
     * and yields null.
     */
    private Archives parseArchives(String res) {
        Archives resObj = null;
        try {
            resObj = new Archives();
            JSONObject jsonObject = new JSONObject(res);

            if (JSONParser.checkValue(jsonObject, "count")) {
                resObj.Count = JSONParser.getInt(jsonObject, "count");
            }

            if (JSONParser.checkValue(jsonObject, "next")) {
                resObj.NextPage = JSONParser.getValue(jsonObject, "next");
            }

            if (JSONParser.checkValue(jsonObject, "previous")) {
                resObj.Previous = JSONParser.getValue(jsonObject, "previous");
            }

            if (JSONParser.checkValue(jsonObject, "result")) {
                JSONArray jsonArray = jsonObject.getJSONArray("result");
                // An empty result array leaves EventList empty rather than null.
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject _jsonObject = jsonArray.getJSONObject(i);
                        ArchivesData data = new ArchivesData();

                        if (JSONParser.checkValue(_jsonObject, "id")) {
                            data.ID = JSONParser.getInt(_jsonObject, "id");
                        }
                        if (JSONParser.checkValue(_jsonObject, "event_type")) {
                            data.Eventtype = JSONParser.getInt(_jsonObject, "event_type");
                        }
                        if (JSONParser.checkValue(_jsonObject, "device")) {
                            data.Device = JSONParser.getValue(_jsonObject, "device");
                        }
                        if (JSONParser.checkValue(_jsonObject, "start_time")) {
                            data.StartTime = JSONParser.getLong(_jsonObject, "start_time");
                        }
                        if (JSONParser.checkValue(_jsonObject, "uuid")) {
                            data.UUID = JSONParser.getValue(_jsonObject, "uuid");
                        }
                        if (JSONParser.checkValue(_jsonObject, "expires")) {
                            data.Expires = JSONParser.getValue(_jsonObject, "expires");
                        }
                        if (JSONParser.checkValue(_jsonObject, "thumbnail")) {
                            data.Thumbnail = JSONParser.getValue(_jsonObject, "thumbnail");
                        }
                        if (JSONParser.checkValue(_jsonObject, "uid")) {
                            data.UID = JSONParser.getValue(_jsonObject, "uid");
                        }
                        if (JSONParser.checkValue(_jsonObject, "type")) {
                            data.Type = JSONParser.getValue(_jsonObject, "type");
                        }

                        // Elements are appended in array order, so EventList index i matches
                        // result[i].
                        resObj.EventList.add(data);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            resObj = null;
        }
        return resObj;
    }

    /**
     * An inner, non-static class, so an instance needs an enclosing ArchivesList; NextPage and
     * Previous hold the reply's next and previous values as text.
     */
    public class Archives {
        public int Count = 0;
        public String NextPage = "";
        public String Previous = "";
        public ArrayList<ArchivesData> EventList = new ArrayList<>();
    }

    /**
     * One archived event; StartTime is read as a long, and the string fields stay "" when their
     * keys are missing.
     */
    public class ArchivesData {
        public int ID = 0;
        public int Eventtype = 0;
        public String Device = "";
        public long StartTime = 0;
        public String UUID = "";
        public String Expires = "";
        public String Thumbnail = "";
        public String UID = "";
        public String Type = "";
    }
}
