// Stand-in for the access-manager Java API ACL: its user and group entries in the in-memory registry
// (standin.tam.Registry) of the context.
package com.tivoli.pd.jadmin;

import com.tivoli.pd.jutil.PDContext;
import com.tivoli.pd.jutil.PDException;
import com.tivoli.pd.jutil.PDMessages;

import java.util.HashMap;
import java.util.Map;

import standin.tam.Registry;

public class PDAcl {

    private final Registry.Acl acl;

    public PDAcl(PDContext ctxt, String id, PDMessages msgs) throws PDException {
        acl = ctxt.registry().acl(id);
    }

    /** User id to PDAclEntryUser. */
    public HashMap getPDAclEntriesUser() throws PDException {
        HashMap<String, PDAclEntryUser> entries = new HashMap<>();
        acl.users.forEach((id, permission) -> entries.put(id, new PDAclEntryUser(id, permission)));
        return entries;
    }

    /** Group id to PDAclEntryGroup. */
    public HashMap getPDAclEntriesGroup() throws PDException {
        HashMap<String, PDAclEntryGroup> entries = new HashMap<>();
        acl.groups.forEach((id, permission) -> entries.put(id, new PDAclEntryGroup(id, permission)));
        return entries;
    }

    public static void setPDAclEntryUser(PDContext ctxt, String aclId, PDAclEntryUser entry, PDMessages msgs)
            throws PDException {
        ctxt.registry().acl(aclId).users.put(entry.getId(), entry.getPermission());
    }

    public void setPDAclEntryGroup(PDContext ctxt, PDAclEntryGroup entry, PDMessages msgs) throws PDException {
        acl.groups.put(entry.getId(), entry.getPermission());
    }

    public void removePDAclEntryUser(PDContext ctxt, String userId, PDMessages msgs) throws PDException {
        remove(acl.users, userId);
    }

    public void removePDAclEntryGroup(PDContext ctxt, String groupId, PDMessages msgs) throws PDException {
        remove(acl.groups, groupId);
    }

    private static void remove(Map<String, String> entries, String id) throws PDException {
        if (entries.remove(id) == null) {
            throw new PDException(Registry.NOT_FOUND, "The ACL has no entry for \"" + id + "\".");
        }
    }
}
