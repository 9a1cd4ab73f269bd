/*
 * Adds, updates, deletes, queries and lists product types on a server, and parses the replies into
 * the inner Type class. The field type is shared state: setType fills its Name and Code, and
 * addProductType and updateProductType copy them into the form, so setType must be called first or
 * empty strings are sent. A non-empty reply body is parsed and paired with the code from
 * JSONParser.parseCode. An empty body reports the HTTP status instead, and a transport failure
 * reports -1.
 */
package com.tutk.vsaas.v3.producttype;

import com.tutk.pelnoza.v3.HttpHelper;
import com.tutk.pelnoza.v3.JSONParser;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductType {
    public HttpHelper httpHelper = null;
    /**
     * Read only when add or update builds its form, so a later setType does not change a request
     * already sent.
     */
    public Type type = new Type();

    /**
     * Inner, non-static class, so each instance needs an enclosing ProductType; that is why the
     * static parsers take mThis and call mThis.new Type().
     */
    public class Type {
        public String Name = "";
        public String Code = "";
    }

    /**
     * On the parsed path, code comes from the response body rather than the HTTP status, and type
     * may be null if parsing failed.
     */
    public interface OnProductTypeResp {
        void OnProductType(Type type, int code);
        void OnFail(String error, int code);
    }

    /**
     * types may be null for an empty list or an unparsable body.
     */
    public interface OnProductTypesResp {
        void OnProductTypes(Type[] types, int code);
        void OnFail(String error, int code);
    }

    public ProductType() {
        httpHelper = new HttpHelper();
    }

    /**
     * Only stores the values; nothing is sent until addProductType or updateProductType runs.
     */
    public void setType(String Name, String Code) {
        this.type.Name = Name;
        this.type.Code = Code;
    }

    /**
     * Returns null when the top-level "code" check fails or a JSONException occurs, for example
     * when "result" is missing. Otherwise it returns a Type in which any absent key stays an empty
     * string.
     */
    public static Type parseProductType(ProductType mThis, String resp) {
        Type type = null;
        try {
            JSONObject json = new JSONObject(resp);
            if (JSONParser.checkValue(json, "code")) {
                JSONObject result = json.getJSONObject("result");
                type = mThis.new Type();

                if (JSONParser.checkValue(result, "name")) {
                    type.Name = JSONParser.getValue(result, "name");
                }

                // This "code" is the type's own field inside result, separate from the top-level
                // response "code" checked above.
                if (JSONParser.checkValue(result, "code")) {
                    type.Code = JSONParser.getValue(result, "code");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            type = null;
        }
        return type;
    }

    /**
     * Sends the stored Name and Code by POST as form fields name and code; the listener gets the
     * type parsed from the reply.
     */
    public void addProductType(String url, String token, final OnProductTypeResp listener) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("name", type.Name);
        builder.add("code", type.Code);
        httpHelper.doHttpPost(url, token, builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail("resp == " + e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The HTTP status is not checked here, so a non-empty error body is still parsed,
                // and the outcome depends on what parseProductType finds in it.
                String resp = response.body().string();
                if (resp == null) {
                    listener.OnFail("resp == null", response.code());
                } else if (resp.length() == 0) {
                    listener.OnFail("resp == 0", response.code());
                } else {
                    // The code passed on is read from the body by JSONParser.parseCode,
                    // independently of the parsed type, which may be null.
                    listener.OnProductType(parseProductType(ProductType.this, resp), JSONParser.parseCode(resp));
                }
            }
        });
    }

    /**
     * Sends a DELETE without using the stored type; the reply is handled as in addProductType.
     */
    public void deleteProductType(String url, String token, final OnProductTypeResp listener) {
        httpHelper.doHttpDelete(url, token, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail("resp == " + e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resp = response.body().string();
                if (resp == null) {
                    listener.OnFail("resp == null", response.code());
                } else if (resp.length() == 0) {
                    listener.OnFail("resp == 0", response.code());
                } else {
                    listener.OnProductType(parseProductType(ProductType.this, resp), JSONParser.parseCode(resp));
                }
            }
        });
    }

    /**
     * Lists all types by GET; the array handed on can be null, because parseProductTypes returns
     * null for an empty or unreadable result.
     */
    public void listProductTypes(String url, String token, final OnProductTypesResp listener) {
        httpHelper.doHttpGet(url, token, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail("resp == " + e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resp = response.body().string();
                if (resp == null) {
                    listener.OnFail("resp == null", response.code());
                } else if (resp.length() == 0) {
                    listener.OnFail("resp == 0", response.code());
                } else {
                    listener.OnProductTypes(parseProductTypes(ProductType.this, resp), JSONParser.parseCode(resp));
                }
            }
        });
    }

    /**
     * Turns a "result" array into one Type per element, in order, each built on mThis. It returns
     * null if the code check fails, the array is empty, or any element access throws. Example:
     * [{"name":"A","code":"a"}] gives one Type with Name A and Code a.
     */
    private static Type[] parseProductTypes(ProductType mThis, String resp) {
        Type[] types = null;
        try {
            JSONObject json = new JSONObject(resp);
            if (JSONParser.checkValue(json, "code")) {
                JSONArray result = json.getJSONArray("result");
                if (result.length() > 0) {
                    types = new Type[result.length()];
                    for (int i = 0; i < types.length; i++) {
                        JSONObject object = result.getJSONObject(i);
                        Type type = mThis.new Type();

                        if (JSONParser.checkValue(object, "name")) {
                            type.Name = JSONParser.getValue(object, "name");
                        }

                        if (JSONParser.checkValue(object, "code")) {
                            type.Code = JSONParser.getValue(object, "code");
                        }
                        types[i] = type;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            types = null;
        }
        return types;
    }

    /**
     * Fetches one type by GET; handling matches addProductType.
     */
    public void queryProductType(String url, String token, final OnProductTypeResp listener) {
        httpHelper.doHttpGet(url, token, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail("resp == " + e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resp = response.body().string();
                if (resp == null) {
                    listener.OnFail("resp == null", response.code());
                } else if (resp.length() == 0) {
                    listener.OnFail("resp == 0", response.code());
                } else {
                    listener.OnProductType(parseProductType(ProductType.this, resp), JSONParser.parseCode(resp));
                }
            }
        });
    }

    /**
     * Like addProductType, but sends the stored Name and Code with PUT.
     */
    public void updateProductType(String url, String token, final OnProductTypeResp listener) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("name", type.Name);
        builder.add("code", type.Code);
        httpHelper.doHttpPut(url, token, builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail("resp == " + e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resp = response.body().string();
                if (resp == null) {
                    listener.OnFail("resp == null", response.code());
                } else if (resp.length() == 0) {
                    listener.OnFail("resp == 0", response.code());
                } else {
                    listener.OnProductType(parseProductType(ProductType.this, resp), JSONParser.parseCode(resp));
                }
            }
        });
    }
}
