/*
 * Process-wide holder of the application context, the server client and the screen controller. All
 * three are null until init runs, and each init builds a new client and controller.
 */
package com.app.controller;

import android.content.Context;

public class AppManager {

    /**
     * Created eagerly, so getInstance never returns null; only its fields wait for init.
     */
    private static final AppManager instance = new AppManager();
    private Context context;
    private ProtocolClient protocolClient;
    private AppController controller;

    public static AppManager getInstance() {
        return instance;
    }

    public static ProtocolClient getProtocolClient() {
        return instance.protocolClient;
    }

    /**
     * The start hands in its Context before it makes any screen.
     */
    public void init(Context context) {
        // Keeps the application context so the activity that passed itself in is not held.
        this.context = context.getApplicationContext();
        // A new client means the greeted uids and cached user detail from any earlier client are
        // lost.
        protocolClient = new ProtocolClient(this.context);
        controller = new AppController(this.context);
    }

    public Context getContext() {
        return context;
    }

    public AppController getController() {
        return controller;
    }
}
