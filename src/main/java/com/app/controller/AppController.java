/*
 * Starts the screens for user details and avatar upload through implicit intent actions, so any
 * activity that declares these actions answers them.
 */
package com.app.controller;

import android.content.Context;
import android.content.Intent;

import com.app.model.form.GreetForm;

/**
 * Opens the screens of the rest of the app, which answer these actions.
 */
public class AppController {

    public static final String ACTION_USER_DETAILS = "com.app.action.USER_DETAILS";
    public static final String ACTION_UPLOAD_AVATAR = "com.app.action.UPLOAD_AVATAR";
    public static final String EXTRA_UID = "uid";

    private final Context context;

    public AppController(Context context) {
        this.context = context;
    }

    public void openUserDetails(GreetForm form) {
        // The uid extra comes from the form; the test reads it back under EXTRA_UID.
        start(new Intent(ACTION_USER_DETAILS).putExtra(EXTRA_UID, form.getUid()));
    }

    public void openUploadAvatar() {
        start(new Intent(ACTION_UPLOAD_AVATAR));
    }

    private void start(Intent intent) {
        // The context is the application context from AppManager, and starting an activity from a
        // non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
