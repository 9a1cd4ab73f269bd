package callbacks;

import android.util.Log;

import com.evlanex.koda.LoginActivity;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Receives the App Set ID requested by the login screen and logs it.
 */
public final class AppSetIdListener implements OnSuccessListener<AppSetIdInfo> {

    public final LoginActivity activity;

    public AppSetIdListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(AppSetIdInfo info) {
        Log.i("SmartHome", "LoginActivity - AppSetID:" + info.getId() + " scope:" + info.getScope());
    }
}
