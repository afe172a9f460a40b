package com.dravanex.scale.config;

import com.dravanex.scale.wsp.model.send.VisitUser;

import java.util.List;

/**
 * Users to delete on the next WSP session; the service reads and clears them.
 */
public class WspUserDeleteConfig {
    private static final WspUserDeleteConfig instance = new WspUserDeleteConfig();
    private volatile List<VisitUser> deleteUser;

    private WspUserDeleteConfig() {
    }

    public static WspUserDeleteConfig getInstance() {
        return instance;
    }

    public void setDeleteUser(List<VisitUser> deleteUser) {
        this.deleteUser = deleteUser;
    }

    public List<VisitUser> getDeleteUser() {
        return deleteUser;
    }
}
