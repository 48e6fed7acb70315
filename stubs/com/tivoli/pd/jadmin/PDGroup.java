// Stand-in for the access-manager Java API group: reads and changes the group in the in-memory registry
// (standin.tam.Registry) of the context.
package com.tivoli.pd.jadmin;

import com.tivoli.pd.jutil.PDContext;
import com.tivoli.pd.jutil.PDException;
import com.tivoli.pd.jutil.PDMessages;
import com.tivoli.pd.jutil.PDRgyGroupName;

import java.util.ArrayList;

import standin.tam.Registry;

public class PDGroup {

    private final Registry registry;
    private final Registry.Group group;

    public PDGroup(PDContext ctxt, String id, PDMessages msgs) throws PDException {
        registry = ctxt.registry();
        group = registry.group(id);
    }

    public String getId() {
        return group.id;
    }

    public String getRgyName() {
        return group.dn;
    }

    public String getDescription() {
        return group.description;
    }

    public void addMembers(PDContext ctxt, ArrayList users, PDMessages msgs) throws PDException {
        registry.addMembers(group.id, users);
    }

    public void removeMembers(PDContext ctxt, ArrayList users, PDMessages msgs) throws PDException {
        registry.removeMembers(group.id, users);
    }

    public void setDescription(PDContext ctxt, String description, PDMessages msgs) throws PDException {
        group.description = description;
    }

    public static ArrayList listGroups(PDContext ctxt, String pattern, int max, boolean useRegistry, PDMessages msgs)
            throws PDException {
        return ctxt.registry().listGroups(pattern, max);
    }

    public static void createGroup(PDContext ctxt, String id, PDRgyGroupName name, String description,
            String container, PDMessages msgs) throws PDException {
        ctxt.registry().createGroup(id, name.getDn(), description);
    }

    public static void deleteGroup(PDContext ctxt, String id, boolean fromRegistry, PDMessages msgs)
            throws PDException {
        ctxt.registry().deleteGroup(id);
    }

    public static void setDescription(PDContext ctxt, String id, String description, PDMessages msgs)
            throws PDException {
        ctxt.registry().group(id).description = description;
    }
}
