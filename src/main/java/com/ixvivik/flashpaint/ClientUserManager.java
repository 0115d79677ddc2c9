/*
 * Holds the signed-in user's id and token in memory for the whole process through one shared
 * instance. initialize always replaces that instance, discarding any id and token already set.
 * getInstance creates one from the app context only when none exists. A fresh instance starts with
 * id 0 and an empty token.
 */
package com.ixvivik.flashpaint;

import android.content.Context;

public class ClientUserManager {
    private static ClientUserManager sharedInstance;

    public static void initialize(Context context)
    {
        synchronized (ClientUserManager.class) {
            sharedInstance = new ClientUserManager(context);
        }
    }
    public static ClientUserManager getInstance()
    {
        if (sharedInstance == null) {
            synchronized (ClientUserManager.class) {
                sharedInstance = new ClientUserManager(App.getContext());
            }
        }
        return sharedInstance;
    }

    private Context mContext;
    private long currentUserId;
    private String currentUserToken;

    private ClientUserManager(Context context)
    {
        mContext = context;
        currentUserId = 0;
        currentUserToken = "";
    }

    public long getCurrentUserId() {
        return currentUserId;
    }

    public void setCurrentUserId(long currentUserId) {
        this.currentUserId = currentUserId;
    }

    public String getCurrentUserToken() {
        return currentUserToken;
    }

    public void setCurrentUserToken(String currentUserToken) {
        this.currentUserToken = currentUserToken;
    }
}
