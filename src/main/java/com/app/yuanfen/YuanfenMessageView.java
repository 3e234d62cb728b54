package com.app.yuanfen;

import com.app.ui.IView;

public interface YuanfenMessageView extends IView {

    /**
     * 显示默认信息消息
     *
     * @param msg
     */
    public void showMessage(String msg);

    /**
     * 显示自定义信息
     *
     * @param msg
     */
    void showHint(String msg);// greet 信息

    /**
     * The presenter calls this for successful greets until retryCount reaches maxRetry.
     */
    void showRetry(String msg);

    void setLeftTitle(String leftTitleString);
}
