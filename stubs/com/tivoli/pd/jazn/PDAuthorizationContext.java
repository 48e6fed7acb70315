// Stand-in for the access-manager Java API authorization context: it opens the registry that the configuration
// URL names (standin.tam.Registry), against which PDLoginModule checks logins.
package com.tivoli.pd.jazn;

import com.tivoli.pd.jutil.PDException;

import java.net.URL;

import standin.tam.Registry;

public class PDAuthorizationContext {

    private final Registry registry;

    public PDAuthorizationContext(URL configURL) throws PDException {
        registry = Registry.of(configURL);
    }

    Registry registry() {
        return registry;
    }

    public void close() throws PDException {
    }
}
