package com.rentalio.commons;

/**
 * SDK-wide values shared by every reader screen; the user ID keys the per-user preferences.
 */
public class KitabooSDKModel {

    private static KitabooSDKModel instance;
    private String userID = "";

    private KitabooSDKModel() {
    }

    public static KitabooSDKModel getInstance() {
        if (instance == null) {
            instance = new KitabooSDKModel();
        }
        return instance;
    }

    public String getUserID() {
        return userID;
    }
}
