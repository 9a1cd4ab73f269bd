/*
 * Fetches, parses and updates account records over HTTP. Each call passes a URL and token to the
 * shared HttpHelper with an OkHttp Callback. Transport failures and non-200 statuses go to OnFail.
 * A 200 body is parsed into AccountInfo objects and passed on with the code JSONParser reads from
 * the same body. currentAccount is shared between calls: getAccountDetail fills it, setAccountInfo
 * edits its nickname locally, and updateAccount sends that nickname and reports currentAccount
 * back on success.
 */
package com.tutk.vsaas.v3.account;

import com.tutk.pelnoza.v3.HttpHelper;
import com.tutk.pelnoza.v3.JSONParser;

import java.io.IOException;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Account {

	public HttpHelper httpHelper = null;

	/**
	 * Starts with AccountInfo defaults, so updateAccount before any successful getAccountDetail
	 * sends an empty nickname unless setAccountInfo set one.
	 */
	public AccountInfo currentAccount = new AccountInfo();

	/**
	 * Listener for calls that yield a list; OnAccounts may receive null when the body gives no
	 * account.
	 */
	public interface OnAccountsResp {
		void OnAccounts(AccountInfo[] infoArr, int code);

		void OnFail(String error, int code);
	}

	public interface OnAccountResp {
		void OnAccount(AccountInfo info, int code);

		void OnFail(String error, int code);
	}

	public Account() {
		httpHelper = new HttpHelper();
	}

	public void getAccounts(String url, String token, final OnAccountsResp callback) {
		httpHelper.doHttpGet(url, token, new Callback() {
			@Override public void onFailure(Call call, IOException e) {
				// -1 marks a transport failure, as opposed to the HTTP status codes passed below.
				callback.OnFail("[getAccounts] failed : " + e.getMessage(), -1);
			}

			@Override public void onResponse(Call call, Response response) throws IOException {
				// The body is read before the status check; OkHttp's string() consumes and closes
				// it, so it can be read only once per response.
				String result = response.body().string();
				if (response.code() != 200) {
					callback.OnFail("[getAccounts] failed : " + response.code(), response.code());
				} else {
					int code = JSONParser.parseCode(result);
					callback.OnAccounts(parseAccounts(Account.this, result), code);
				}
			}
		});
	}

	/**
	 * Returns one AccountInfo per element of the "result" array, or null on invalid JSON, when
	 * checkValue rejects "code", or when the array is empty. A null account throws
	 * NullPointerException first. Example: if checkValue accepts the code, a result of
	 * [{"uid":7,"nickname":"Al"}] gives one entry with UID 7 and Nickname "Al", the other fields
	 * at their defaults.
	 */
	public static AccountInfo[] parseAccounts(Account account, String result) {
		Objects.requireNonNull(account);
		AccountInfo[] infoArr = null;
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(result);
			if (JSONParser.checkValue(jsonObject, "code")) {
				// getJSONArray throws JSONException when "result" is missing or not an array, and
				// the catch turns that into a null return.
				JSONArray resultArr = jsonObject.getJSONArray("result");
				if (resultArr != null && resultArr.length() > 0) {
					int cnt = resultArr.length();
					infoArr = new AccountInfo[cnt];
					for (int i = 0; i < cnt; i++) {
						JSONObject accountObject = resultArr.getJSONObject(i);
						AccountInfo info = new AccountInfo();
						// Keys that checkValue rejects leave the AccountInfo defaults in place.
						if (JSONParser.checkValue(accountObject, "uid")) {
							info.UID = JSONParser.getInt(accountObject, "uid");
						}
						if (JSONParser.checkValue(accountObject, "email")) {
							info.Email = JSONParser.getValue(accountObject, "email");
						}
						if (JSONParser.checkValue(accountObject, "nickname")) {
							info.Nickname = JSONParser.getValue(accountObject, "nickname");
						}
						if (JSONParser.checkValue(accountObject, "vendor")) {
							info.Vendor = JSONParser.getInt(accountObject, "vendor");
						}
						if (JSONParser.checkValue(accountObject, "url")) {
							info.ChangeAccountPwd = JSONParser.getValue(accountObject, "url");
						}
						if (JSONParser.checkValue(accountObject, "action")) {
							info.Action = JSONParser.getValue(accountObject, "action");
						}
						infoArr[i] = info;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Entries already built are dropped, so a parse error anywhere yields null rather than
			// a partial array.
			infoArr = null;
		}
		return infoArr;
	}

	public void getAccountDetail(String url, String token, final OnAccountResp callback) {
		httpHelper.doHttpGet(url, token, new Callback() {
			@Override public void onFailure(Call call, IOException e) {
				callback.OnFail("[getAccountDetail] failed : " + e.getMessage(), -1);
			}

			@Override public void onResponse(Call call, Response response) throws IOException {
				String result = response.body().string();
				if (response.code() != 200) {
					switch (response.code()) {
						case 404:
							callback.OnFail("[getAccountDetail] failed : " + "Not found", response.code());
							break;
						default:
							callback.OnFail("[getAccountDetail] failed : " + response.code(), response.code());
							break;
					}
				} else {
					// currentAccount is replaced only when parsing yields an account; otherwise the
					// previous one is kept and the callback receives null.
					AccountInfo info = getAccount(result);
					if (info != null) {
						currentAccount = info;
					}
					int code = JSONParser.parseCode(result);
					callback.OnAccount(info, code);
				}
			}
		});
	}

	/**
	 * Reads a single object under "result" rather than an array. Unlike parseAccounts it does not
	 * read "email", so Email stays empty. Returns null on invalid JSON or a missing "result"
	 * object, and also when checkValue rejects "code".
	 */
	private AccountInfo getAccount(String content) {
		AccountInfo info = null;
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(content);
			if (JSONParser.checkValue(jsonObject, "code")) {
				JSONObject result = jsonObject.getJSONObject("result");
				info = new AccountInfo();
				if (JSONParser.checkValue(result, "uid")) {
					info.UID = JSONParser.getInt(result, "uid");
				}
				if (JSONParser.checkValue(result, "nickname")) {
					info.Nickname = JSONParser.getValue(result, "nickname");
				}
				if (JSONParser.checkValue(result, "vendor")) {
					info.Vendor = JSONParser.getInt(result, "vendor");
				}
				if (JSONParser.checkValue(result, "url")) {
					info.ChangeAccountPwd = JSONParser.getValue(result, "url");
				}
				if (JSONParser.checkValue(result, "action")) {
					info.Action = JSONParser.getValue(result, "action");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			info = null;
		}
		return info;
	}

	/**
	 * Changes only the local copy; nothing is sent until updateAccount runs.
	 */
	public void setAccountInfo(String nickename) {
		currentAccount.Nickname = nickename;
	}

	public void updateAccount(String url, String token, final OnAccountResp callback) {
		FormBody.Builder formBody = new FormBody.Builder();
		// The nickname is read when the form is built, so setAccountInfo calls made after this
		// point do not change this request.
		formBody.add("nickname", currentAccount.Nickname);

		httpHelper.doHttpPut(url, token, formBody, new Callback() {
			@Override public void onFailure(Call call, IOException e) {
				callback.OnFail("[updateAccount] failed " + e.getMessage(), -1);
			}

			@Override public void onResponse(Call call, Response response) throws IOException {
				String result = response.body().string();
				if (response.code() != 200) {
					switch (response.code()) {
						case 400:
							callback.OnFail("[updateAccount] failed : " + "Data error.", response.code());
							break;
						case 404:
							callback.OnFail("[updateAccount] failed : " + "Not found.", response.code());
							break;
						default:
							callback.OnFail("[updateAccount] failed : " + response.code(), response.code());
							break;
					}
				} else {
					int code = JSONParser.parseCode(result);
					// The success callback gets currentAccount as it was sent, not data parsed
					// from the response body.
					callback.OnAccount(currentAccount, code);
				}
			}
		});
	}

	/**
	 * Issues a GET and parses the body the same way getAccounts does. A 404 gets a fixed message,
	 * and other non-200 statuses report their number.
	 */
	public void changeAccountPwd(String url, String token, final OnAccountsResp callback) {
		httpHelper.doHttpGet(url, token, new Callback() {
			@Override public void onFailure(Call call, IOException e) {
				callback.OnFail("[getAccountDetail] failed : " + e.getMessage(), -1);
			}

			@Override public void onResponse(Call call, Response response) throws IOException {
				String result = response.body().string();
				if (response.code() != 200) {
					switch (response.code()) {
						default:
							callback.OnFail("[getAccountDetail] failed : " + response.code(), response.code());
							break;
						case 404:
							callback.OnFail("[getAccountDetail] failed : " + "Not found", response.code());
							break;
					}
				} else {
					AccountInfo[] infoArr = parseAccounts(Account.this, result);
					int code = JSONParser.parseCode(result);
					callback.OnAccounts(infoArr, code);
				}
			}
		});
	}
}
