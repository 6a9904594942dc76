/*
 * Keeps one int in a lazily created shared instance; getInstance is unsynchronised, and the class
 * offers a setter but no getter.
 */
package com.belroria.roadleader.utils;

/**
 * Process-wide app status: the launcher sets 1 when the app starts normally.
 */
public class AppStatusManager {

    private static AppStatusManager instance;
    private int appStatus;

    public static AppStatusManager getInstance() {
        if (instance == null) {
            instance = new AppStatusManager();
        }
        return instance;
    }

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }
}
