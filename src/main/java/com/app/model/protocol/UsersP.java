/*
 * One page of users, filled by Gson from the list and page keys of the JSON.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.UserSimpleB;

import java.util.List;

/**
 * One page of recommended users.
 */
public class UsersP extends BaseProtocol {

    private List<UserSimpleB> list;
    /**
     * ProtocolClient.getUsers asks for the page after this number.
     */
    private int page;

    public List<UserSimpleB> getList() {
        return list;
    }

    public int getPage() {
        return page;
    }
}
