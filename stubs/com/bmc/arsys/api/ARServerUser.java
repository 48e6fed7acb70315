// Stand-in for the AR System Java API class com.bmc.arsys.api.ARServerUser: a user session on an AR
// server, here on the in-memory server of InMemoryARServer.
package com.bmc.arsys.api;

import java.util.List;

public class ARServerUser {
    private String server;
    private int port;
    private String user;
    private String password;
    private List<StatusInfo> lastStatus = List.of();
    private boolean loggedIn;

    public void setServer(String server) {
        this.server = server;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void login() throws ARException {
        lastStatus = InMemoryARServer.get().login(user, password);
        loggedIn = true;
    }

    public void logout() {
        loggedIn = false;
    }

    public List<StatusInfo> getLastStatus() {
        return lastStatus;
    }

    private InMemoryARServer session() throws ARException {
        if (!loggedIn) {
            login();
        }
        return InMemoryARServer.get();
    }

    public QualifierInfo parseQualification(String form, String qualification) throws ARException {
        return QualifierInfo.parse(qualification);
    }

    /**
     * sortList and useLocale are ignored in this stub, unlike the AR System API, which sorts the
     * entries by sortList; here the entries always come back in ascending entry-id order.
     */
    public List<Entry> getListEntryObjects(String form, QualifierInfo qualification, int firstRetrieve,
            int maxRetrieve, List<SortInfo> sortList, int[] fieldIds, boolean useLocale, OutputInteger nMatches)
            throws ARException {
        return session().list(form, qualification.test, firstRetrieve, maxRetrieve, fieldIds, nMatches);
    }

    public List<Entry> getListEntryObjects(String form, List<String> entryIds, int[] fieldIds) throws ARException {
        return session().list(form, entryIds, fieldIds);
    }

    public Entry getEntry(String form, String entryId, int[] fieldIds) throws ARException {
        return session().get(form, entryId, fieldIds);
    }

    public void setEntry(String form, String entryId, Entry entry, Timestamp getTime, int option) throws ARException {
        session().set(form, entryId, entry);
    }

    public String createEntry(String form, Entry entry) throws ARException {
        return session().create(form, entry);
    }

    public void deleteEntry(String form, String entryId, int option) throws ARException {
        session().delete(form, entryId);
    }
}
