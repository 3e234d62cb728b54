/*
 * Base for presenters: each gives the IView it reports to and a destroy step. The shared checks
 * turn a null server answer into a netUnable or requestDataFail call on that view, depending on
 * whether the device has a connected network.
 */
package com.app.activity.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.app.controller.AppManager;
import com.app.model.protocol.BaseProtocol;
import com.app.ui.IView;

public abstract class BasePresenter {

    public abstract IView getIView();

    public abstract void destroy();

    public AppManager getAppManager() {
        return AppManager.getInstance();
    }

    public boolean checkNetwork() {
        // The context comes from AppManager, so AppManager.init must have run first.
        ConnectivityManager cm = (ConnectivityManager) getAppManager().getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, which counts as no network.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * False for a null answer, which is first reported to the view when report is set: netUnable
     * without a network, requestDataFail with one.
     */
    public boolean checkCallbackData(BaseProtocol protocol, boolean report) {
        // Any non-null answer passes, even one whose error code is not ErrorNone; callers read
        // getError themselves.
        if (protocol != null)
            return true;
        if (report) {
            if (checkNetwork())
                getIView().requestDataFail();
            else
                getIView().netUnable();
        }
        return false;
    }
}
