/*
 * Fetches a list of plan contracts with an HTTP GET and delivers them to a listener as an array of
 * PlanContractInfo. listOrders sends the request through its HttpHelper. On a 200 the body goes to
 * parsePlanContractInfoArray, which maps each element of the reply's result array. Any other
 * status or transport error is sent to OnFail with its code, or with -1 when there is none.
 */
package com.tutk.pelnoza.v3.contract;

import com.tutk.pelnoza.v3.HttpHelper;
import com.tutk.pelnoza.v3.JSONParser;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanContract {
	public HttpHelper httpHelper = null;

	public PlanContract() {
		new PlanContractInfo();
		httpHelper = new HttpHelper();
	}

	public void listOrders(String baseUrl, String apikey, final OnPlanContractsResp listener) {
		httpHelper.doHttpGet(baseUrl, apikey, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				listener.OnFail("[listOrders] failed : " + e.getMessage(), -1);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The body is read before the status check, so it is consumed on every reply.
				String jsonString = response.body().string();
				int responseCode = response.code();

				switch (responseCode) {
					case HttpURLConnection.HTTP_OK:
						// Can be null: a missing code key, an empty result array or a parse error
						// all yield null.
						PlanContractInfo[] planContractInfoArray = parsePlanContractInfoArray(jsonString);
						listener.OnPlanContracts(planContractInfoArray, response.code());
						break;
					default:
						listener.OnFail("[listOrders] failed : " + response.code(), response.code());
						break;
				}
			}
		});
	}

	/**
	 * Expects {"code":..., "result":[...]} and checks only that code is present. Keys are copied
	 * when checkValue finds them: product.info gives DAY from frequency_interval and RECORD_TYPE
	 * from record_type, and devicebinding gives DEVICE and deviceBindingID. Array order is kept.
	 */
	private PlanContractInfo[] parsePlanContractInfoArray(String jsonString) {
		JSONObject rootJson = null;
		PlanContractInfo[] planContractInfoArray = null;
		try {
			rootJson = new JSONObject(jsonString);

			if (JSONParser.checkValue(rootJson, "code")) {
				JSONArray jsonArray = rootJson.getJSONArray("result");
				if (jsonArray.length() > 0) {

					planContractInfoArray = new PlanContractInfo[jsonArray.length()];
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						PlanContractInfo planConractInfo = new PlanContractInfo();

						if (JSONParser.checkValue(jsonObject, "id")) {
							planConractInfo.ID = JSONParser.getInt(jsonObject, "id");
						}
						if (JSONParser.checkValue(jsonObject, "state")) {
							planConractInfo.STATE = JSONParser.getInt(jsonObject, "state");
						}
						// product.info is looked up twice, once for each field, and both blocks
						// read the same nested object.
						if (JSONParser.checkValue(jsonObject, "product")) {
							JSONObject _jsonObject = jsonObject.getJSONObject("product");
							if (JSONParser.checkValue(_jsonObject, "info")) {
								_jsonObject = _jsonObject.getJSONObject("info");
								planConractInfo.DAY = JSONParser.getValue(_jsonObject, "frequency_interval");
							}

						}
						if (JSONParser.checkValue(jsonObject, "product")) {
							JSONObject _jsonObject = jsonObject.getJSONObject("product");
							if (JSONParser.checkValue(_jsonObject, "info")) {
								_jsonObject = _jsonObject.getJSONObject("info");
								planConractInfo.RECORD_TYPE = JSONParser.getValue(_jsonObject, "record_type");
							}

						}

						if (JSONParser.checkValue(jsonObject, "devicebinding")) {
							// The raw text of devicebinding is kept. When it is the literal
							// "null", the nested object is not read, so DEVICE and deviceBindingID
							// keep their initial values.
							planConractInfo.deviceBindings = JSONParser.getValue(jsonObject, "devicebinding");
							if (!planConractInfo.deviceBindings.equals("null")) {
								JSONObject _jsonObject = jsonObject.getJSONObject("devicebinding");
								if (JSONParser.checkValue(_jsonObject, "device")) {
									planConractInfo.DEVICE = JSONParser.getValue(_jsonObject, "device");
								}
								if (JSONParser.checkValue(_jsonObject, "id")) {
									planConractInfo.deviceBindingID = JSONParser.getInt(_jsonObject, "id");
								}
							}
						}
						if (JSONParser.checkValue(jsonObject, "nickname")) {
							planConractInfo.NICKNAME = JSONParser.getValue(jsonObject, "nickname");
						}
						if (JSONParser.checkValue(jsonObject, "contract_id")) {
							planConractInfo.CONTRACT_ID = JSONParser.getInt(jsonObject, "contract_id");
						}

						planContractInfoArray[i] = planConractInfo;
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// A JSONException from any element discards the whole array.
			planContractInfoArray = null;
		}
		return planContractInfoArray;
	}

	/**
	 * Callback for listOrders; rspCode is the HTTP status, or -1 after a transport error.
	 */
	public interface OnPlanContractsResp {
		void OnPlanContracts(PlanContractInfo[] planContractInfo, int rspCode);

		void OnFail(String msg, int rspCode);
	}


}
