/*
 * Loads the signed-in user's detail, then builds the card widget and lays it out as the whole
 * screen. The widget exists only after that answer arrives, so the lifecycle methods check for it,
 * and a resumed flag covers an answer that arrives after onResume. As the widget's IView it shows
 * messages, retries and failures as short toasts and puts the left title in the window title.
 */
package com.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.app.controller.AppManager;
import com.app.controller.ResponseListener;
import com.app.model.protocol.UserDetailP;
import com.app.res.R;
import com.app.yuanfen.YuanfenMessageView;
import com.app.yuanfen.YuanfenWidget;

/**
 * The start: loads the signed-in user's detail, then shows the card screen and drives it. Messages
 * show as toasts, the left title as the activity's title.
 */
public class YuanfenActivity extends Activity implements YuanfenMessageView {

    private YuanfenWidget widget;
    /**
     * True between onResume and onPause; it tells the late callback whether the new widget should
     * be resumed at once.
     */
    private boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before getProtocolClient, which returns null until init has built the client.
        AppManager.getInstance().init(this);
        AppManager.getProtocolClient().loadCurrentUserDetail(new ResponseListener<UserDetailP>() {
            @Override
            public void dataCallback(UserDetailP obj) {
                // Runs on the main thread, and it runs even for a null answer, so the screen is
                // built whether or not the detail loaded.
                widget = new YuanfenWidget(YuanfenActivity.this);
                widget.setWidgetView(YuanfenActivity.this);
                widget.onCreate();
                setContentView(widget);
                // If the answer comes after onResume, nothing else would resume the widget, so it
                // is resumed here.
                if (resumed)
                    widget.onResume();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (widget != null)
            widget.onResume();
    }

    @Override
    protected void onPause() {
        // Cleared before the widget pauses, so a detail answer that arrives while paused builds
        // the widget without resuming it.
        resumed = false;
        if (widget != null)
            widget.onPause();
        super.onPause();
    }

    @Override
    public void showMessage(String msg) {
        showToast(msg);
    }

    @Override
    public void showHint(String msg) {
        showToast(msg);
    }

    @Override
    public void showRetry(String msg) {
        showToast(msg);
    }

    @Override
    public void setLeftTitle(String leftTitleString) {
        setTitle(leftTitleString);
    }

    // The widget shows its own progress bar.
    @Override
    public void startRequestData() {
    }

    @Override
    public void requestDataFinish() {
    }

    @Override
    public void requestDataFail() {
        // Chosen by BasePresenter.checkCallbackData when a null answer comes while a network is
        // up.
        showToast(getString(R.string.network_error));
    }

    @Override
    public void netUnable() {
        showToast(getString(R.string.net_unable));
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
