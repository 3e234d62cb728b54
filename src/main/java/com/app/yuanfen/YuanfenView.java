package com.app.yuanfen;

import android.content.Context;

import com.app.model.protocol.UsersP;

/**
 * @title 缘分页的view definition
 */

public interface YuanfenView extends YuanfenMessageView {

    /**
     * 显示用户列表
     */
    void showUsers(UsersP usersP);

    /**
     * 获取失败
     */
    void showError(String error_reason);

    /**
     * 显示加载进度
     */
    void showLoading();

    /**
     * The presenter uses it to read string resources.
     */
    Context getContext();

    /**
     * true shows the greeted image and false shows the not-greeted one.
     */
    void setGreetState(boolean greet);

    /**
     * make cardview trigger next infomation
     */
    void triggerNext();

}
