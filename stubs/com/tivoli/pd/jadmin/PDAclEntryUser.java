// Stand-in for the access-manager Java API ACL entry of a user.
package com.tivoli.pd.jadmin;

public class PDAclEntryUser extends PDAclEntry {

    PDAclEntryUser(String id, String permission) {
        super(id, permission);
    }
}
