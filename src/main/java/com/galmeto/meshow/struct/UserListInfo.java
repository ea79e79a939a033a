/*
 * A list of users, each holding just an int id and a name, where users starts null.
 */
package com.galmeto.meshow.struct;

import java.util.List;

public class UserListInfo {

    public List<UserItem> users;

    public static class UserItem {
        public int id;
        public String name;
    }
}
