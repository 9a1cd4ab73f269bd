/*
 * Reads typed values from org.json objects without throwing. Every getter first asks checkValue
 * whether the key is usable. When the key is absent or a JSONException occurs, the getter prints
 * the stack trace and returns a fixed default. The parse methods turn a raw response string into a
 * JSONObject and read error, message or code through the same getters.
 */
package com.tutk.pelnoza.v3;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

    /**
     * A key counts as present only if it exists and its value does not equal the string null, so a
     * JSON string "null" reads as absent.
     */
    public static boolean checkValue(JSONObject json, String key) {
        try {
            return json.has(key) && !((json.get(key)).equals("null"));
        } catch (JSONException e) {
            e.printStackTrace();
            e.getMessage();
        }

        return false;
    }

    public static String getValue(JSONObject json, String key) {
        if (checkValue(json, key)) {
            try {
                return json.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
                e.getMessage();
            }
        }

        return "";
    }

    /**
     * An absent or non-numeric value yields -1, so a real -1 cannot be told apart from a missing
     * key. getDouble uses -1.0 and getLong uses 0 in the same way.
     */
    public static int getInt(JSONObject json, String key) {
        if (checkValue(json, key)) {
            try {
                return json.getInt(key);
            } catch (JSONException e) {
                e.printStackTrace();
                e.getMessage();
            }
        }

        return -1;
    }

    public static double getDouble(JSONObject json, String key) {
        if (checkValue(json, key)) {
            try {
                return json.getDouble(key);
            } catch (JSONException e) {
                e.printStackTrace();
                e.getMessage();
            }
        }

        return -1.0;
    }

    public static long getLong(JSONObject json, String key) {
        if (checkValue(json, key)) {
            try {
                return json.getLong(key);
            } catch (JSONException e) {
                e.printStackTrace();
                e.getMessage();
            }
        }

        return 0;
    }


    /**
     * Unparseable data, or a body without an error key, keeps the default 400. An error value that
     * is present but not numeric becomes -1 through getInt.
     */
    public static int parseError(String data) {
        int error = 400;
        try {
            JSONObject json = new JSONObject(data);
            if (checkValue(json, JSONDefine.ERROR)) {
                error = getInt(json, JSONDefine.ERROR);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return error;
    }

    public static String parseMessage(String data) {
        String msg = "something error";
        try {
            JSONObject json = new JSONObject(data);
            if (checkValue(json, JSONDefine.MESSAGE)) {
                msg = getValue(json, JSONDefine.MESSAGE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return msg;
    }

    public static int parseCode(String data) {
        int code = 400;
        try {
            JSONObject json = new JSONObject(data);
            if (checkValue(json, JSONDefine.CODE)) {
                code = getInt(json, JSONDefine.CODE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return code;
    }
}
