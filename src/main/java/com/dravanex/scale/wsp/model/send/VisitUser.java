/*
 * Serializable holder of a user index; WspUserDeleteConfig keeps a list of these as the users to
 * delete.
 */
package com.dravanex.scale.wsp.model.send;

import java.io.Serializable;

public class VisitUser implements Serializable {
    private int userIndex;

    public int getUserIndex() {
        return userIndex;
    }

    public void setUserIndex(int userIndex) {
        this.userIndex = userIndex;
    }
}
