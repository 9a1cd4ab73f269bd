/*
 * An Application subclass holding process-wide state for the app. init builds a Login and a
 * VS3Method, both from the same server URL; they stay null until init runs. The two token getters
 * build a new Settings each call, so nothing is cached here. It also keeps a live-view uid and two
 * flags, each with a plain setter and getter.
 */
package com.evlanex.koda;

import android.app.Application;

import com.tutk.pelnoza.v3.Settings;
import com.tutk.vsaas.v3.VS3Method;
import com.tutk.vsaas.v3.login.Login;

public class PelnozaMethed extends Application {
    public Login login;
    public VS3Method vs3Method;
    /**
     * Starts empty until setLiveUID is called.
     */
    public String liveUid = "";
    public boolean differentPush = false;
    public boolean isLiveveiw = false;

    public void init(String url){
        // Calling init again replaces both clients with new ones built from the new URL.
        login = new Login(url);
        vs3Method = new VS3Method(url);
    }

    public String getToken(){
        // Builds a fresh Settings with this application as its context on every call.
        return new Settings(this).getToken();
    }

    public String getRefreshToken(){
        return new Settings(this).getRefreshToken();
    }

    public void setLiveUID(String uid){
        this.liveUid = uid;
    }

    public String getLiveUID(){
        return this.liveUid;
    }

    public void setDifferentPush(boolean differentPush){
        this.differentPush = differentPush;
    }

    public boolean getDifferentPush(){
        return this.differentPush;
    }

    public void setIsLiveveiw(boolean isLiveveiw){
        this.isLiveveiw = isLiveveiw;
    }

    public boolean getIsLiveveiw(){
        return this.isLiveveiw;
    }
}
