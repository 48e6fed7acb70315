// Stand-in for what the access-manager Java API ACL entries share: the id of the user or group and its
// permission letters.
package com.tivoli.pd.jadmin;

abstract class PDAclEntry {

    private final String id;
    private String permission;

    PDAclEntry(String id, String permission) {
        this.id = id;
        this.permission = permission;
    }

    String getId() {
        return id;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }
}
