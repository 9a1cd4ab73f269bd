/*
 * Callback for a token login through the vsaas Login API. On failure it logs the message and code,
 * then posts auth.LoginFailRunnable with that code and the original token to the UI thread. On
 * success it stores the user and saves the new token and refresh token. It then blocks for one
 * second and calls enterApp.
 */
package app.display;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;

import com.tutk.vsaas.v3.login.Login;
import com.evlanex.koda.LoginActivity;

import java.util.Objects;

/**
 * LoginResultHandler handles the token login
 * */
public class LoginResultHandler implements Login.OnLogin {

  public final LoginActivity activity;
  public final String token;

  public LoginResultHandler(LoginActivity activity, String token) {
    this.activity = activity;
    this.token = token;
  }

  @Override
  public void OnFail(String s, int i) {
    Log.e("SmartHome" , "LoginActivity - refreshToken -> OnFail s:"+s+" i:"+i);
    activity.runOnUiThread(new auth.LoginFailRunnable(this, i, token));
  }

  @Override
  public void OnSuccess(Login.User user, int i) {
    Objects.toString(user);
    activity.pelnozaMethed.login.setUser(user);
    activity.pelnozaSettings.setToken(user.Token, user.RefreshToken);
    SystemClock.sleep(1000);
    activity.enterApp();
  }
}
