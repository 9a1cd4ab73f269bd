/*
 * Places, changes, reads, removes and lists contract orders over HTTP, reporting each outcome to a
 * listener. Each request method sends through the shared HttpHelper and reads the reply body
 * before checking the status. One expected success status routes the body to parseContractInfo or
 * parseContractInfoArray, while other statuses and transport errors go to OnFail. The contractInfo
 * field is state that setContractInfo writes and updateOrder reads, so setContractInfo has to run
 * first for updateOrder to send the intended product and payment. Parsed replies are built as new
 * ContractInfo objects and are not written back into that field.
 */
package com.tutk.pelnoza.v3.contract;

import com.tutk.pelnoza.v3.HttpHelper;
import com.tutk.pelnoza.v3.JSONParser;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Contract {
	public HttpHelper httpHelper = null;
	/**
	 * Holds the product and payment that updateOrder sends; within this class only the constructor
	 * and setContractInfo change it.
	 */
	public ContractInfo contractInfo;

	public Contract() {
		contractInfo = new ContractInfo();
		httpHelper = new HttpHelper();
	}

	/**
	 * Creates an order by POSTing the contract id and the device id as form fields; 201 Created is
	 * the success status.
	 */
	public void addOrder(String baseUrl, String apiKey, int contractID, String deviceID,
			final OnContractResp listener) {
		FormBody.Builder builder = new FormBody.Builder()
				.add("contract", Integer.toString(contractID))
				.add("device", deviceID);
		httpHelper.doHttpPost(baseUrl, apiKey, builder, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// -1 signals that no HTTP status was received.
				listener.OnFail("[addOrder] failed : " + e.getMessage(), -1);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The body is read before the status check, so error replies are consumed too.
				String jsonString = response.body().string();
				int responseCode = response.code();

				switch (responseCode) {
					case HttpURLConnection.HTTP_CREATED:
						// parseContractInfo can return null, so OnContract can receive null with
						// status 201.
						listener.OnContract(parseContractInfo(Contract.this, jsonString), response.code());
						break;
					// A 400 gets the fixed "Data error" message; any other status has its number
					// put in the message, for example "[addOrder] failed : 500".
					case HttpURLConnection.HTTP_BAD_REQUEST:
						listener.OnFail("[addOrder] failed : Data error", response.code());
						break;
					default:
						listener.OnFail("[addOrder] failed : " + response.code(), response.code());
						break;
				}
			}
		});
	}

	/**
	 * Stores the values that the next updateOrder call sends; it makes no request itself.
	 */
	public void setContractInfo(int productID, int paymentID) {
		this.contractInfo.ProductID = productID;
		this.contractInfo.PaymentID = paymentID;
	}

	/**
	 * Sends a PUT whose form fields come from contractInfo as last set by setContractInfo; 200 is
	 * success and 404 is reported as "No resource".
	 */
	public void updateOrder(String baseUrl, String apiKey, final OnContractResp listener) {
		FormBody.Builder builder = new FormBody.Builder()
				.add("product", Integer.toString(this.contractInfo.ProductID))
				.add("payment", Integer.toString(this.contractInfo.PaymentID));
		httpHelper.doHttpPut(baseUrl, apiKey, builder, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				listener.OnFail("[updateOrder] failed : " + e.getMessage(), -1);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String jsonString = response.body().string();
				int responseCode = response.code();

				switch (responseCode) {
					case HttpURLConnection.HTTP_OK:
						listener.OnContract(parseContractInfo(Contract.this, jsonString), response.code());
						break;
					case HttpURLConnection.HTTP_NOT_FOUND:
						listener.OnFail("[updateOrder] failed : No resource", response.code());
						break;
					default:
						listener.OnFail("[updateOrder] failed : " + response.code(), response.code());
						break;
				}
			}
		});
	}

	/**
	 * Reads one order with a GET; a 200 parses the body, while a 404 or any other status goes to
	 * OnFail.
	 */
	public void queryOrder(String baseUrl, String apikey, final OnContractResp listener) {
		httpHelper.doHttpGet(baseUrl, apikey, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				listener.OnFail("[queryOrder] failed : " + e.getMessage(), -1);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String jsonString = response.body().string();
				int responseCode = response.code();

				switch (responseCode) {
					case HttpURLConnection.HTTP_OK:
						// This local variable shadows the contractInfo field, so the parsed result
						// is not stored on this object.
						ContractInfo contractInfo = parseContractInfo(Contract.this, jsonString);
						listener.OnContract(contractInfo, response.code());
						break;
					case HttpURLConnection.HTTP_NOT_FOUND:
						listener.OnFail("[queryOrder] failed : No resource", response.code());
						break;
					default:
						listener.OnFail("[queryOrder] failed : " + response.code(), response.code());
						break;
				}
			}
		});
	}

	/**
	 * Removes an order with a DELETE; only 204 No Content counts as success.
	 */
	public void deleteOrder(String baseUrl, String apikey, final OnContractResp listener) {
		httpHelper.doHttpDelete(baseUrl, apikey, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				listener.OnFail("[deleteOrder] failed : " + e.getMessage(), -1);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String jsonString = response.body().string();
				int responseCode = response.code();

				// Any status other than 204 fails. On a 204 the body is parsed as in the other
				// calls, and when it holds no JSON object with a code key, parseContractInfo
				// returns null, so OnContract receives null with 204.
				if (responseCode != HttpURLConnection.HTTP_NO_CONTENT) {
					//Error
					listener.OnFail("[deleteOrder] failed : " + response.code(), response.code());
				} else {
					//Success
					ContractInfo contractInfo = parseContractInfo(Contract.this, jsonString);
					listener.OnContract(contractInfo, response.code());
				}
			}
		});
	}

	/**
	 * Lists orders with a GET; 200 is the only success status and is answered with OnContracts.
	 */
	public void listOrders(String baseUrl, String apikey, final OnContractsResp listener) {
		httpHelper.doHttpGet(baseUrl, apikey, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				listener.OnFail("[listOrders] failed : " + e.getMessage(), -1);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String jsonString = response.body().string();
				int responseCode = response.code();

				switch (responseCode) {
					case HttpURLConnection.HTTP_OK:
						ContractInfo[] contractInfoArray = parseContractInfoArray(jsonString);
						// The array is null when the reply has no code key, has an empty result
						// array or holds malformed JSON, so callers must handle null rather than a
						// zero-length array.
						listener.OnContracts(contractInfoArray, response.code());
						break;
					default:
						listener.OnFail("[listOrders] failed : " + response.code(), response.code());
						break;
				}
			}
		});
	}

	/**
	 * Builds a ContractInfo from a reply shaped like {"code":..., "result":{...}}. Without a code
	 * key it returns null, and a JSONException also returns null after printing the stack trace.
	 * Nested objects supply several fields: product.id becomes ProductID, info gives Description,
	 * Nickname and ID, and devicebinding.contract_id becomes ContractID.
	 */
	public static ContractInfo parseContractInfo(Contract contract, String jsonString) {
		ContractInfo contractInfoObj = null;
		JSONObject jsonObject = null;

		try {
			jsonObject = new JSONObject(jsonString);

			// Only the presence of code is checked, not its value; the payload itself sits under
			// result.
			if (JSONParser.checkValue(jsonObject, "code")) {
				jsonObject = jsonObject.getJSONObject("result");
				ContractInfo contractInfo = new ContractInfo();

				if (JSONParser.checkValue(jsonObject, "product")) {
					JSONObject _jsonObject = jsonObject.getJSONObject("product");
					// ProductID comes from the id inside the nested product object, not from a
					// top-level number.
					contractInfo.ProductID = JSONParser.getInt(_jsonObject, "id");
				}
				if (JSONParser.checkValue(jsonObject, "payment")) {
					contractInfo.PaymentID = JSONParser.getInt(jsonObject, "payment");
				}
				if (JSONParser.checkValue(jsonObject, "short_info")) {
					contractInfo.ShortInfo = JSONParser.getValue(jsonObject, "short_info");
				}
				if (JSONParser.checkValue(jsonObject, "state")) {
					contractInfo.State = JSONParser.getInt(jsonObject, "state");
				}

				if (JSONParser.checkValue(jsonObject, "info")) {
					JSONObject _jsonObject = jsonObject.getJSONObject("info");
					if (JSONParser.checkValue(_jsonObject, "description")) {
						contractInfo.Description = JSONParser.getValue(_jsonObject, "description");
					}
					if (JSONParser.checkValue(_jsonObject, "nickname")) {
						contractInfo.Nickname = JSONParser.getValue(_jsonObject, "nickname");
					}
					if (JSONParser.checkValue(_jsonObject, "id")) {
						contractInfo.ID = JSONParser.getValue(_jsonObject, "id");
					}
				}

				if (JSONParser.checkValue(jsonObject, "devicebinding")) {
					JSONObject _jsonObject = jsonObject.getJSONObject("devicebinding");
					if (JSONParser.checkValue(_jsonObject, "contract_id")) {
						contractInfo.ContractID = JSONParser.getInt(_jsonObject, "contract_id");
					}
				}

				if (JSONParser.checkValue(jsonObject, "expires")) {
					contractInfo.Expires = JSONParser.getValue(jsonObject, "expires");
				}

				contractInfoObj = contractInfo;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return contractInfoObj;
	}

	/**
	 * Applies the same field mapping as parseContractInfo to each element of the result array,
	 * except that no nickname is read here. Element order is kept, so contractInfoArray[i] matches
	 * result[i].
	 */
	private ContractInfo[] parseContractInfoArray(String jsonString) {
		JSONObject rootJson = null;
		ContractInfo[] contractInfoArray = null;
		try {
			rootJson = new JSONObject(jsonString);

			if (JSONParser.checkValue(rootJson, "code")) {
				JSONArray jsonArray = rootJson.getJSONArray("result");
				// An empty result array leaves the return value null rather than zero-length.
				if (jsonArray.length() > 0) {
					contractInfoArray = new ContractInfo[jsonArray.length()];
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						ContractInfo contractInfo = new ContractInfo();

						if (JSONParser.checkValue(jsonObject, "product")) {
							JSONObject _jsonObject = jsonObject.getJSONObject("product");
							contractInfo.ProductID = JSONParser.getInt(_jsonObject, "id");
						}
						if (JSONParser.checkValue(jsonObject, "payment")) {
							contractInfo.PaymentID = JSONParser.getInt(jsonObject, "payment");
						}
						if (JSONParser.checkValue(jsonObject, "short_info")) {
							contractInfo.ShortInfo = JSONParser.getValue(jsonObject, "short_info");
						}
						if (JSONParser.checkValue(jsonObject, "state")) {
							contractInfo.State = JSONParser.getInt(jsonObject, "state");
						}

						if (JSONParser.checkValue(jsonObject, "info")) {
							JSONObject _jsonObject = jsonObject.getJSONObject("info");
							if (JSONParser.checkValue(_jsonObject, "description")) {
								contractInfo.Description = JSONParser.getValue(_jsonObject, "description");
							}
							if (JSONParser.checkValue(_jsonObject, "id")) {
								contractInfo.ID = JSONParser.getValue(_jsonObject, "id");
							}
						}

						if (JSONParser.checkValue(jsonObject, "devicebinding")) {
							JSONObject _jsonObject = jsonObject.getJSONObject("devicebinding");
							if (JSONParser.checkValue(_jsonObject, "contract_id")) {
								contractInfo.ContractID = JSONParser.getInt(_jsonObject, "contract_id");
							}
						}

						if (JSONParser.checkValue(jsonObject, "expires")) {
							contractInfo.Expires = JSONParser.getValue(jsonObject, "expires");
						}

						contractInfoArray[i] = contractInfo;
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// A parse error drops any entries already built, so the caller gets null and never a
			// partly filled array.
			contractInfoArray = null;
		}
		return contractInfoArray;
	}

	/**
	 * Callback for the single-order calls; rspCode is the HTTP status, or -1 after a transport
	 * error.
	 */
	public interface OnContractResp {
		void OnContract(ContractInfo contractInfo, int rspCode);

		void OnFail(String msg, int rspCode);
	}

	/**
	 * Callback for listOrders; the array passed to OnContracts can be null even with status 200.
	 */
	public interface OnContractsResp {
		void OnContracts(ContractInfo[] contractInfo, int rspCode);

		void OnFail(String msg, int rspCode);
	}
}
