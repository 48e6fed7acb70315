// Stand-in for the access-manager Java API ACL entry of a group.
package com.tivoli.pd.jadmin;

public class PDAclEntryGroup extends PDAclEntry {

    PDAclEntryGroup(String id, String permission) {
        super(id, permission);
    }
}
