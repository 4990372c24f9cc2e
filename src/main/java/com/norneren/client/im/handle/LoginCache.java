/*
 * Stores the last login in LemiApp shared preferences; callers read the cid first, then pass it to
 * loadLastLogin for that login's result.
 */
package com.norneren.client.im.handle;

import com.norneren.mt.client.LemiApp;

public class LoginCache {

    private String TAG = LoginCache.class.getSimpleName();

    public void saveLogin(String cid, String result) {
        LemiApp.getInstance().setSharedPreferencesValues("LAST_LOGIN_CID", cid);
        // The result key is the prefix plus the cid, e.g. cid 7 gives LAST_LOGIN_CID7.
        LemiApp.getInstance().setSharedPreferencesValues("LAST_LOGIN_CID" + cid, result);
    }

    public String loadLastLoginCid(){
        return LemiApp.getInstance().getSharedPreferencesValues("LAST_LOGIN_CID","");
    }
    public String loadLastLogin(String cid) {
        return LemiApp.getInstance().getSharedPreferencesValues("LAST_LOGIN_CID" + cid,"");
    }

}
