// Stand-in for the access-manager Java API GSO credentials: the resource credentials of a user in the in-memory
// registry (standin.tam.Registry) of the context. The resource type is kept as given.
package com.tivoli.pd.jadmin;

import com.tivoli.pd.jutil.PDContext;
import com.tivoli.pd.jutil.PDException;
import com.tivoli.pd.jutil.PDMessages;

import java.util.ArrayList;

import standin.tam.Registry;

public class PDSSOCred {

    public static final char[] PDSSOCRED_EMPTYPASSWORD = new char[0];

    public static class CredInfo {

        private final Registry.Cred cred;

        CredInfo(Registry.Cred cred) {
            this.cred = cred;
        }

        public String getResourceName() {
            return cred.resource;
        }

        public String getResourceType() {
            return cred.type;
        }

        public String getResourceUser() {
            return cred.resourceUser;
        }
    }

    public static ArrayList listAndShowSSOCreds(PDContext ctxt, String uid, PDMessages msgs) throws PDException {
        ArrayList<CredInfo> list = new ArrayList<>();
        ctxt.registry().creds(uid).forEach(c -> list.add(new CredInfo(c)));
        return list;
    }

    public static void createSSOCred(PDContext ctxt, String resName, String resType, String uid, String resUser,
            char[] password, PDMessages msgs) throws PDException {
        ctxt.registry().createCred(uid, resName, resType, resUser, new String(password));
    }

    public static void setSSOCred(PDContext ctxt, String uid, String resName, String resType, String resUser,
            char[] password, PDMessages msgs) throws PDException {
        ctxt.registry().setCred(uid, resName, resType, resUser, new String(password));
    }

    public static void deleteSSOCred(PDContext ctxt, String resName, String resType, String uid, PDMessages msgs)
            throws PDException {
        ctxt.registry().deleteCred(uid, resName, resType);
    }
}
