/*
 * Abstract activity that signs a user in through a server login page shown in a WebView, then
 * moves on to the activity a subclass names. onCreate reads settings and takes one of three paths.
 * It loads the logout page with the login page as its next target, or loads the login page when no
 * token time is stored or the token is over two hours old, or skips straight to the next activity.
 * The WebViewClient lets login and logout pages load and hands any other in-domain redirect to the
 * subclass's Login, whose success stores the tokens and leaves. A timer-driven ping, the error
 * dialog and the dialogShown flag together report lost network and failed logins through
 * onErrorMessageListener.
 */
package com.tutk.vsaas.v3.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.tutk.vsaas.v3.R;
import com.tutk.pelnoza.v3.Settings;
import com.tutk.vsaas.v3.login.Login;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

public abstract class LoginActivity extends Activity {

	/**
	 * Login page path used on the alternate domain for the matching vendor.
	 */
	public String loginUrlFormat = "/oauth/openam/login/?vendor_id=%s&pelnoza_appcb=1";

	/**
	 * Logout page path; a redirect to it does not start a login.
	 */
	public String logoutUrlFormat = "/oauth/openam/logout/?token=%s&next=%s";

	/**
	 * Vendor login page path; a redirect to it does not start a login.
	 */
	public String loginVendorUrlFormat = "/oauth/openam/login/?vendor_id=%s";

	public FrameLayout loadingLayout;

	public WebView webView;

	public boolean loggingOut = false;

	/**
	 * Read from settings in onCreate and used only to build the logout URL.
	 */
	public String token = "";

	public Timer networkTimer = null;

	/**
	 * Re-read from the isHpDomain setting on every intercepted URL and passed to getToken.
	 */
	public boolean alternateDomain = false;

	public Settings settings;

	public RelativeLayout backgroundLayout;

	/**
	 * This enum is for error message.
	 */
	public enum ErrorMessages {
		NONE, LOGIN_FAILED, NO_NETWORK
	}

	public Dialog errorDialog;
	/**
	 * Shared guard so the network check, a login failure and the lifecycle callbacks do not show
	 * errorDialog again while it is already up.
	 */
	public boolean dialogShown = false;

	/**
	 * Called on the main thread, with NO_NETWORK after an offline check and with LOGIN_FAILED when
	 * getToken fails.
	 */
	abstract public void onErrorMessageListener(ErrorMessages messages);

	public static final String INTENT_KEY_LOGOUT = "INTENT_KEY_LOGOUT";

	public int enterTransition, exitTransition;

	/**
	 * The valid-token path in onCreate finishes with these values, so a subclass must call this
	 * before super.onCreate for that path to use them; otherwise both stay 0.
	 */
	public void setTransition(int enterTransition, int exitTransition) {
		this.enterTransition = enterTransition;
		this.exitTransition = exitTransition;
	}

	public DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
		@Override public void onDismiss(DialogInterface dialog) {
			// Handler() binds to the looper of the thread that dismisses the dialog, the main
			// thread, so the reset and the new checkNetwork run there 5000 ms after dismissal.
			new Handler().postDelayed(new Runnable() {
				@Override public void run() {
					dialogShown = false;
					checkNetwork();
				}
			}, 5000);
		}
	};

	public void setErrorDialog(Dialog dialog) {
		errorDialog = dialog;
		if (errorDialog != null) {
			// This replaces any dismiss listener already set on the dialog.
			errorDialog.setOnDismissListener(dismissListener);
		}
	}

	/**
	 * The first check runs after 5 s and then every 5 s. When offline it shows the dialog at most
	 * once, reports NO_NETWORK and cancels the timer. Only the dismiss listener starts polling
	 * again. Each call cancels the previous networkTimer and replaces it.
	 */
	public void checkNetwork() {
		if (networkTimer != null) {
			networkTimer.cancel();
		}
		networkTimer = new Timer();
		TimerTask task = new TimerTask() {
			@Override public void run() {
				// Ping a public DNS server to check connectivity.
				boolean online;
				try {
					// Exit status 0 means a reply arrived. waitFor blocks the timer thread
					// until ping ends.
					Process process = Runtime.getRuntime().exec("/system/bin/ping -c 1 8.8.8.8");
					try {
						online = process.waitFor() == 0;
					} finally {
						process.destroy();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					online = false;
				} catch (IOException e) {
					e.printStackTrace();
					online = false;
				}
				// Copied to a final local because the anonymous Runnable can capture only
				// effectively final values.
				final boolean isOnline = online;
				// The dialog and view changes must run on the main thread, not the timer thread.
				runOnUiThread(new Runnable() {
					@Override public void run() {
						if (!isOnline) {
							if (errorDialog != null) {
								if (!dialogShown) {
									errorDialog.show();
									dialogShown = true;
								}
							}
							onErrorMessageListener(ErrorMessages.NO_NETWORK);
							backgroundLayout.setVisibility(View.VISIBLE);
							//The time to check network status can stop.
							if (networkTimer != null) {
								networkTimer.cancel();
							}
						} else {
							backgroundLayout.setVisibility(View.GONE);
						}
					}
				});
			}
		};
		networkTimer.schedule(task, 5000, 5000);
	}

	/**
	 * Settings are created first because every later branch and the WebViewClient read from them.
	 */
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings = new Settings(this);
		setContentView(R.layout.activity_login);
		loadingLayout = (FrameLayout) findViewById(R.id.layout_loading);
		backgroundLayout = (RelativeLayout) findViewById(R.id.layout_bg);

		/** Whether the alternate domain is used for authentication */
		alternateDomain = settings.getBoolean("isHpDomain", false);

		webView = (WebView) findViewById(R.id.webview);

		/** Whether the login page was opened for logging out */
		loggingOut = settings.isLogout();

		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(webViewClient);
		token = settings.getToken();

		if (loggingOut) {
			// Clear all notifications from showing.
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notificationManager.cancelAll();
			String vendor = settings.getVendor();

			String vendor_id;
			// The loginUrlFormat path is used only when isHpDomain is set and the stored vendor
			// equals this fixed value; every other vendor gets the /oauth/login/ path. The two
			// login branches below repeat the same choice.
			if (settings.getBoolean("isHpDomain", false) && vendor.equals("TiFlx5NVSXas9J8Z73gfdQ==")) {
				vendor_id = String.format(loginUrlFormat, vendor);
			} else {
				vendor_id = String.format("/oauth/login/?vendor_id=%s&pelnoza_appcb=1", vendor);
			}
			// The full login URL becomes the URL-encoded next parameter of the logout URL.
			String encVendorId = URLEncoder.encode(settings.getDomain() + vendor_id);
			webView.loadUrl(String.format(settings.getDomain() + "/oauth/logout/?token=%s&next=%s", token, encVendorId));
			String.format(settings.getDomain() + "/oauth/logout/?token=%s&next=%s", token, encVendorId);
			// The stored token and the logout flag are cleared after the logout URL is built; the
			// token field still holds the old value.
			settings.removeToken();
			settings.setLogout(false);
		} else {
			long t = settings.getTokenTime();
			// A token time of 0 means none was stored, which goes straight to the login page.
			if (t != 0) {
				long ctime = System.currentTimeMillis() / 1000;
				// The stored time is in milliseconds and is cut to seconds; a token older than
				// 7200 s forces a new login. Example: t = 1,000,000,000,000 ms gives 1,000,000,000
				// s, and at 1,000,007,201 s the gap is 7201, so the login page loads.
				if (ctime - (t / 1000) > 7200) {
					String vendor = settings.getVendor();
					String vendor_id;
					if (settings.getBoolean("isHpDomain", false) && vendor.equals("TiFlx5NVSXas9J8Z73gfdQ==")) {
						vendor_id = String.format(loginUrlFormat, vendor);
					} else {
						vendor_id = String.format("/oauth/login/?vendor_id=%s&pelnoza_appcb=1", vendor);
					}
					webView.loadUrl(settings.getDomain() + vendor_id);
				} else {
					settings.setLogout(false);
					Intent i = new Intent(this, getNextActivity());
					startActivity(i);
					finish();
					overridePendingTransition(enterTransition, exitTransition);
				}
			} else {
				String vendor = settings.getVendor();
				String vendor_id;
				if (settings.getBoolean("isHpDomain", false) && vendor.equals("TiFlx5NVSXas9J8Z73gfdQ==")) {
					vendor_id = String.format(loginUrlFormat, vendor);
				} else {
					vendor_id = String.format("/oauth/login/?vendor_id=%s&pelnoza_appcb=1", vendor);
				}
				webView.loadUrl(settings.getDomain() + vendor_id);
			}
		}
		// Colour 0 is fully transparent, so views behind the WebView show through.
		webView.setBackgroundColor(0);
	}

	@Override public void onPause() {
		super.onPause();
		// While paused, the flag suppresses the error dialog. onResume or the dismiss listener's
		// delayed task clears it.
		dialogShown = true;
	}

	@Override public void onResume() {
		super.onResume();
		// If the dialog is still on screen the flag stays set, so no second show is stacked; its
		// dismiss listener clears the flag later.
		if (errorDialog == null || !errorDialog.isShowing()) {
			dialogShown = false;
		}
	}

	@Override public void onDestroy() {
		// Stops a pending check from reaching runOnUiThread and the views after the activity is
		// destroyed.
		if (networkTimer != null) {
			networkTimer.cancel();
		}
		super.onDestroy();
	}

	public WebViewClient webViewClient = new WebViewClient() {

		@Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Hides the overlay shown while offline or while a redirect is being exchanged for a
			// token.
			backgroundLayout.setVisibility(View.GONE);
		}

		// Returning false lets the WebView load the URL itself. Logout pages and vendor login
		// pages return early, and URLs outside the domain, such as an external sign-in page, reach
		// the default result at the end.
		@Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
			alternateDomain = settings.getBoolean("isHpDomain", false);
			boolean loadRedirectURLResult = true;
			settings.getDomain();

			// The second test uses the text of logoutUrlFormat before its first %s,
			// /oauth/openam/logout/?token=, so both logout path styles pass through.
			if (url.startsWith(settings.getDomain() + "/oauth/logout/?token=") || url.startsWith(settings.getDomain() + logoutUrlFormat.substring(0, logoutUrlFormat.indexOf("%s")))) {
				return false;
			}
			// These need an exact match; the same pages with extra query parameters fall through
			// to the checks below.
			if (url.equals(settings.getDomain() + String.format("/oauth/login/?vendor_id=%s", settings.getVendor())) || url.equals(settings.getDomain() + String.format(loginVendorUrlFormat, settings.getVendor()))) {
				return false;
			}

			// A redirect inside the domain that is no login page carries the login result.
			if (url.startsWith(settings.getDomain())) {
				// Login pages with pelnoza_appcb=1 are matched by contains, so they pass even with
				// text before or after them.
				if (url.contains(settings.getDomain() + String.format("/oauth/login/?vendor_id=%s&pelnoza_appcb=1", settings.getVendor()))) {
					return false;
				} else if (url.contains(settings.getDomain() + String.format(loginUrlFormat, settings.getVendor()))) {
					return false;
				} else {
					loadRedirectURLResult = false;
				}
			}

			if (loadRedirectURLResult == false) {
				backgroundLayout.setVisibility(View.VISIBLE);
				// The whole redirect URL is Base64-encoded with the default flags and passed to
				// getToken together with the raw URL.
				String apiKey = new String(Base64.encode(url.getBytes(), Base64.DEFAULT));
				getLogin().getToken(url, apiKey, alternateDomain, new Login.OnLogin() {
					@Override public void OnFail(String error, int code) {
						runOnUiThread(new Runnable() {
							@Override public void run() {
								if (errorDialog != null) {
									if (!dialogShown) {
										errorDialog.show();
										dialogShown = true;
									}
								}
								onErrorMessageListener(ErrorMessages.LOGIN_FAILED);
							}
						});
					}

					@Override public void OnSuccess(final Login.User user, int code) {
						runOnUiThread(new Runnable() {
							@Override public void run() {
								// The logout flag is cleared and both tokens stored before the
								// next activity starts and this one finishes.
								settings.setLogout(false);
								settings.setToken(user.Token, user.RefreshToken);
								Intent i = new Intent(LoginActivity.this, getNextActivity());
								startActivity(i);
								overridePendingTransition(enterTransition, exitTransition);
								finish();
							}
						});
					}
				});
			}

			// Every URL not returned early, including one handed to getToken, ends with the
			// default WebViewClient result.
			return super.shouldOverrideUrlLoading(view, url);
		}
	};

	/**
	 * Needs onCreate to have run, since loadingLayout is found there; the new view replaces any
	 * earlier one.
	 */
	public void setLoadingView(View view) {
		loadingLayout.removeAllViews();
		loadingLayout.addView(view, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Return your Login implementation.
	 */
	abstract public Login getLogin();

	/**
	 * Return which Activity you will enter after user login successful.
	 */
	abstract public Class getNextActivity();
}
