/*
 * Takes the result of an account lookup and shows the user's nickname and email in the activity,
 * storing both in MainActivity's static fields. The text views are updated through runOnUiThread,
 * because Android views may only be touched on the main thread. A failure is logged with its
 * message and code. Only code 500 also shows the user a server-maintenance notice.
 */
package com.evlanex.koda;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.TextView;

import com.tutk.vsaas.v3.account.Account;
import com.tutk.vsaas.v3.account.AccountInfo;

public class AccountsResponseListener implements Account.OnAccountsResp {
    /**
     * Activity whose views are filled in and on whose UI thread the dialog is shown.
     */
    public final MainActivity activity;

    public AccountsResponseListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnAccounts(AccountInfo[] accountInfos, int count) {
        // Only the first account is used. A null or empty array is only logged.
        if (accountInfos != null && accountInfos.length > 0) {
            MainActivity.USER_EMAIL = accountInfos[0].Email;
            MainActivity.USER_NICKNAME = accountInfos[0].Nickname;
            final String s = MainActivity.USER_EMAIL;
            // The static fields are written on the calling thread before posting, and the runnable
            // reads them back when it runs, so it shows whatever values are current at that
            // moment.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TextView nicknameText = activity.accountNicknameText;
                    // Either view may be null, and a null view is skipped; the static fields still
                    // keep the value for later use.
                    if (nicknameText != null) {
                        nicknameText.setText(MainActivity.USER_NICKNAME);
                    }
                    TextView emailText = activity.accountEmailText;
                    if (emailText != null) {
                        emailText.setText(MainActivity.USER_EMAIL);
                    }
                }
            });
        } else {
            Log.e("SmartHome", "MainActivity - getUserMail -> accountInfos is null");
        }
    }

    @Override
    public void OnFail(final String s, final int i) {
        Log.e("SmartHome", "MainActivity - getUserMail -> fail s:" + s + " i:" + i);
        // Codes other than 500 are only logged, so the user sees nothing for them.
        if (i == 500) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.notice);
                    builder.setMessage(R.string.server_maintenance);
                    builder.setNegativeButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    // Back-press cancel is turned off here, and touching outside is turned off
                    // after show, so only the OK button can close the notice.
                    builder.setCancelable(false);
                    AlertDialog alertDialog = builder.show();
                    alertDialog.setCanceledOnTouchOutside(false);
                }
            });
        }
    }
}
