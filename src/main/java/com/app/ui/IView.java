/*
 * The callbacks a presenter uses to report loading progress, failures and toast messages.
 */
package com.app.ui;

/**
 * What a presenter reports to its screen while it loads data.
 */
public interface IView {

    void startRequestData();

    void requestDataFinish();

    void requestDataFail();

    void netUnable();

    void showToast(String msg);
}
