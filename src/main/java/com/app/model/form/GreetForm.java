/*
 * Carries the uid that AppController.openUserDetails sends in the intent's uid extra.
 */
package com.app.model.form;

public class GreetForm {

    private String uid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
