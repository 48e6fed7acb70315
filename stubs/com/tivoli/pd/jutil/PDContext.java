// Stand-in for the access-manager Java API administration context: it opens the registry that the configuration
// URL names (standin.tam.Registry, seeded from that file) and signs the administrator on.
package com.tivoli.pd.jutil;

import java.net.URL;
import java.util.Locale;

import standin.tam.Registry;

public class PDContext {

    private final Registry registry;

    public PDContext(Locale locale, String adminId, char[] password, String domain, URL configURL) throws PDException {
        registry = Registry.of(configURL);
        registry.login(adminId, new String(password));
    }

    /** The registry this context works on (stand-in only). */
    public Registry registry() {
        return registry;
    }

    public void close() throws PDException {
    }
}
