// Stand-in for the access-manager Java API user: reads and changes the user in the in-memory registry
// (standin.tam.Registry) of the context.
package com.tivoli.pd.jadmin;

import com.tivoli.pd.jutil.PDContext;
import com.tivoli.pd.jutil.PDException;
import com.tivoli.pd.jutil.PDMessages;
import com.tivoli.pd.jutil.PDRgyUserName;

import java.util.ArrayList;

import standin.tam.Registry;

public class PDUser {

    private final Registry registry;
    private final Registry.User user;

    public PDUser(PDContext ctxt, String id, PDMessages msgs) throws PDException {
        registry = ctxt.registry();
        user = registry.user(id);
    }

    public String getId() {
        return user.id;
    }

    public String getFirstName() {
        return user.cn;
    }

    public String getLastName() {
        return user.sn;
    }

    public String getRgyName() {
        return user.dn;
    }

    public String getDescription() {
        return user.description;
    }

    public boolean isSSOUser() {
        return user.ssoUser;
    }

    public boolean isPasswordValid() {
        return user.passwordValid;
    }

    public boolean isAccountValid() {
        return user.accountValid;
    }

    public ArrayList getGroups() {
        return registry.groupsOf(user.id);
    }

    public void setAccountValid(PDContext ctxt, boolean valid, PDMessages msgs) throws PDException {
        user.accountValid = valid;
    }

    public void setPasswordValid(PDContext ctxt, boolean valid, PDMessages msgs) throws PDException {
        user.passwordValid = valid;
    }

    public void setDescription(PDContext ctxt, String description, PDMessages msgs) throws PDException {
        user.description = description;
    }

    public void setSSOUser(PDContext ctxt, boolean ssoUser, PDMessages msgs) throws PDException {
        user.ssoUser = ssoUser;
    }

    public void setPassword(PDContext ctxt, char[] password, PDMessages msgs) throws PDException {
        registry.setPassword(user.id, new String(password));
    }

    public static ArrayList listUsers(PDContext ctxt, String pattern, int max, boolean useRegistry, PDMessages msgs)
            throws PDException {
        return ctxt.registry().listUsers(pattern, max);
    }

    public static void createUser(PDContext ctxt, String id, PDRgyUserName name, String description, char[] password,
            ArrayList groups, boolean ssoUser, boolean noPasswordPolicy, PDMessages msgs) throws PDException {
        ctxt.registry().createUser(id, name.getDn(), name.getCn(), name.getSn(), description,
                password == null ? null : new String(password), groups, ssoUser, noPasswordPolicy);
    }

    public static void importUser(PDContext ctxt, String id, PDRgyUserName name, String group, boolean ssoUser,
            PDMessages msgs) throws PDException {
        ctxt.registry().importUser(id, name.getDn(), group, ssoUser);
    }

    public static void deleteUser(PDContext ctxt, String id, boolean fromRegistry, PDMessages msgs) throws PDException {
        ctxt.registry().deleteUser(id, fromRegistry);
    }

    public static void setAccountValid(PDContext ctxt, String id, boolean valid, PDMessages msgs) throws PDException {
        ctxt.registry().user(id).accountValid = valid;
    }

    public static void setPasswordValid(PDContext ctxt, String id, boolean valid, PDMessages msgs) throws PDException {
        ctxt.registry().user(id).passwordValid = valid;
    }

    public static void setDescription(PDContext ctxt, String id, String description, PDMessages msgs)
            throws PDException {
        ctxt.registry().user(id).description = description;
    }
}
