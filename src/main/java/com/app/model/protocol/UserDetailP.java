/*
 * The user detail; has_avatar is false when the key is absent.
 */
package com.app.model.protocol;

/**
 * The signed-in user's detail.
 */
public class UserDetailP extends BaseProtocol {

    private boolean has_avatar;

    public boolean isHasAvatar() {
        return has_avatar;
    }
}
