/*
 * One process-wide flag object that asks the card screen to reload its list.
 */
package com.app.model;

/**
 * The signed-in session. needRefresh asks the card screen to reload its list on its next resume.
 */
public class UserSession {

    private static final UserSession instance = new UserSession();
    private boolean needRefresh;

    public static UserSession getInstance() {
        return instance;
    }

    public boolean isNeedRefresh() {
        return needRefresh;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }
}
