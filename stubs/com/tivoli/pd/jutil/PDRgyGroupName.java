// Stand-in for the access-manager Java API registry name of a group.
package com.tivoli.pd.jutil;

public class PDRgyGroupName {

    private final String dn;

    public PDRgyGroupName(String dn) {
        this.dn = dn;
    }

    public String getDn() {
        return dn;
    }
}
