/*
 * Creates, reads, updates, deletes and lists products on a server and turns the JSON replies into
 * ProductInfo objects for callbacks. Each request method sends the caller's url and token through
 * the shared HttpHelper and reads the whole body. Only HTTP status 200 counts as success: any
 * other status goes to OnFail with that status, and a transport failure goes to OnFail with -1.
 * Single-product replies pass through parseProductInfo and list replies through parseProductInfos,
 * which read the same keys from each object under "result".
 */
package com.tutk.vsaas.v3.product;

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

public class Product {
    /**
     * Created in the constructor and reused by every request method.
     */
    public HttpHelper httpHelper = null;

    /**
     * Callback for requests that return one product. code is the HTTP status on success and on
     * HTTP errors, and -1 when no response arrived.
     */
    public interface OnProductInfoResp {
        void OnProductInfo(ProductInfo productInfo, int code);
        void OnFail(String error, int code);
    }

    /**
     * Callback for list requests; on success the array may be null, because parseProductInfos
     * returns null for an empty or unreadable list.
     */
    public interface OnProductInfosResp {
        void OnProductInfos(ProductInfo[] productInfos, int code);
        void OnFail(String error, int code);
    }

    public Product() {
        ProductInfo productInfo = new ProductInfo();
        httpHelper = new HttpHelper();
    }

    /**
     * Builds a ProductInfo from a reply whose "result" is one object, copying a key only when
     * JSONParser.checkValue accepts it, so any other key keeps its ProductInfo default. It never
     * returns null: a failed top-level "code" check returns the defaults, and so does any
     * JSONException, such as "result" being missing or not an object. A failed parse therefore
     * looks the same as a product whose fields are all default.
     */
    public static ProductInfo parseProductInfo(Product mThis, String resp) {
        ProductInfo productInfo = new ProductInfo();
        try {
            JSONObject json = new JSONObject(resp);
            if (JSONParser.checkValue(json, "code")) {
                JSONObject result = json.getJSONObject("result");
                productInfo = new ProductInfo();

                if (JSONParser.checkValue(result, "id")) {
                    productInfo.ID = JSONParser.getInt(result, "id");
                }

                if (JSONParser.checkValue(result, "product_type")) {
                    productInfo.ProductType = JSONParser.getInt(result, "product_type");
                }

                if (JSONParser.checkValue(result, "nickname")) {
                    productInfo.Nickname = JSONParser.getValue(result, "nickname");
                }

                // record_type, payment_frequency_interval and frequency_interval sit one level
                // deeper, inside "info", and are read as strings.
                if (JSONParser.checkValue(result, "info")) {
                    JSONObject info = result.getJSONObject("info");
                    if (JSONParser.checkValue(info, "record_type")) {
                        productInfo.RecordType = JSONParser.getValue(info, "record_type");
                    }

                    if (JSONParser.checkValue(info, "payment_frequency_interval")) {
                        productInfo.PaymentFrequencyInterval = JSONParser.getValue(info, "payment_frequency_interval");
                    }

                    if (JSONParser.checkValue(info, "frequency_interval")) {
                        productInfo.FrequencyInterval = JSONParser.getValue(info, "frequency_interval");
                    }
                }

                if (JSONParser.checkValue(result, "category")) {
                    productInfo.Category = JSONParser.getInt(result, "category");
                }
            }

        } catch (JSONException e) {
            // Replacing the partly filled object means a malformed nested value, such as an "info"
            // that is not an object, also clears fields already copied, like id.
            e.printStackTrace();
            productInfo = new ProductInfo();
        }

        return productInfo;
    }

    /**
     * Posts an empty form. A 200 reply is parsed as the created product; if that body is not valid
     * JSON, the listener gets a default ProductInfo.
     */
    public void addProduct(String url, String token, final OnProductInfoResp listener) {
        FormBody.Builder builder = new FormBody.Builder();
        httpHelper.doHttpPost(url, token, builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail("resp == " + e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                // The body is read before the status is checked, and it is used only on the 200
                // path.
                String resp = response.body().string();
                if (code == 200) {
                    listener.OnProductInfo(parseProductInfo(Product.this, resp), code);
                } else {
                    listener.OnFail("resp == 0", code);
                }
            }
        });
    }

    /**
     * Sends a DELETE and, on 200, reports the single product object the server returns under
     * "result".
     */
    public void deleteProduct(String url, String token, final OnProductInfoResp listener) {
        httpHelper.doHttpDelete(url, token, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail("resp == " + e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                String resp = response.body().string();
                if (code == 200) {
                    listener.OnProductInfo(parseProductInfo(Product.this, resp), code);
                } else {
                    listener.OnFail("resp == 0", code);
                }
            }
        });
    }

    /**
     * On 200 the listener may receive null instead of an array, for example when "result" is [] or
     * the body fails to parse.
     */
    public void listProducts(String url, String token, final OnProductInfosResp listener) {
        httpHelper.doHttpGet(url, token, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail("resp == " + e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                String resp = response.body().string();
                if (code == 200) {
                    listener.OnProductInfos(parseProductInfos(Product.this, resp), code);
                } else {
                    listener.OnFail("resp == 0", code);
                }
            }
        });
    }

    /**
     * Fetches one product by GET; success and failure handling matches addProduct.
     */
    public void queryProduct(String url, String token, final OnProductInfoResp listener) {
        httpHelper.doHttpGet(url, token, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail("resp == " + e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                String resp = response.body().string();
                if (code == 200) {
                    listener.OnProductInfo(parseProductInfo(Product.this, resp), code);
                } else {
                    listener.OnFail("resp == 0", code);
                }
            }
        });
    }

    /**
     * Sends an empty form with PUT; a 200 reply is parsed as the updated product.
     */
    public void updateProduct(String url, String token, final OnProductInfoResp listener) {
        FormBody.Builder builder = new FormBody.Builder();
        httpHelper.doHttpPut(url, token, builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail("resp == " + e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                String resp = response.body().string();
                if (code == 200) {
                    listener.OnProductInfo(parseProductInfo(Product.this, resp), code);
                } else {
                    listener.OnFail("resp == 0", code);
                }
            }
        });
    }

    /**
     * Parses a reply whose "result" is an array into one ProductInfo per element, in order. It
     * returns null when the "code" check fails, when the array is empty, or on any JSONException,
     * so one bad element discards the whole list. Example: a result holding two objects with ids 5
     * and 7 yields an array of length 2 whose IDs are 5 then 7.
     */
    private static ProductInfo[] parseProductInfos(Product mThis, String resp) {
        JSONArray jsons = null;
        ProductInfo[] productInfos = null;

        try {
            JSONObject json = new JSONObject(resp);
            if (JSONParser.checkValue(json, "code")) {
                // getJSONArray throws JSONException if "result" is absent or not an array, and the
                // catch turns that into null.
                jsons = json.getJSONArray("result");
                if (jsons.length() > 0) {
                    productInfos = new ProductInfo[jsons.length()];
                    for (int i = 0; i < productInfos.length; i++) {
                        JSONObject result = jsons.getJSONObject(i);
                        ProductInfo productInfo = new ProductInfo();

                        if (JSONParser.checkValue(result, "id")) {
                            productInfo.ID = JSONParser.getInt(result, "id");
                        }

                        if (JSONParser.checkValue(result, "product_type")) {
                            productInfo.ProductType = JSONParser.getInt(result, "product_type");
                        }

                        if (JSONParser.checkValue(result, "nickname")) {
                            productInfo.Nickname = JSONParser.getValue(result, "nickname");
                        }

                        if (JSONParser.checkValue(result, "info")) {
                            JSONObject info = result.getJSONObject("info");
                            if (JSONParser.checkValue(info, "record_type")) {
                                productInfo.RecordType = JSONParser.getValue(info, "record_type");
                            }

                            if (JSONParser.checkValue(info, "payment_frequency_interval")) {
                                productInfo.PaymentFrequencyInterval = JSONParser.getValue(info, "payment_frequency_interval");
                            }

                            if (JSONParser.checkValue(info, "frequency_interval")) {
                                productInfo.FrequencyInterval = JSONParser.getValue(info, "frequency_interval");
                            }
                        }

                        if (JSONParser.checkValue(result, "category")) {
                            productInfo.Category = JSONParser.getInt(result, "category");
                        }

                        productInfos[i] = productInfo;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            productInfos = null;
        }
        return productInfos;
    }

    public void setProductInfo(String Name, int Category, String PlanEnd) {

    }
}
