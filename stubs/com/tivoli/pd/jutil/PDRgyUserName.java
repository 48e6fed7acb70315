// Stand-in for the access-manager Java API registry name of a user: DN, common name and surname.
package com.tivoli.pd.jutil;

public class PDRgyUserName {

    private final String dn, cn, sn;

    public PDRgyUserName(String dn, String cn, String sn) {
        this.dn = dn;
        this.cn = cn;
        this.sn = sn;
    }

    public String getDn() {
        return dn;
    }

    public String getCn() {
        return cn;
    }

    public String getSn() {
        return sn;
    }
}
