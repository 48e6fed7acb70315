// Stand-in for the access-manager JAAS login module: it asks the callback handler for the user id and password
// and checks them, and that the account is valid, against the registry of the default authorization context.
// Setting that context installs the "pd" login configuration (this module, required) for the run.
package com.tivoli.pd.jazn;

import com.tivoli.pd.jutil.PDException;

import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

public class PDLoginModule implements LoginModule {

    private static PDAuthorizationContext defaultContext;
    private CallbackHandler handler;
    private boolean loggedIn;

    public static void setDefaultAuthorizationContext(PDAuthorizationContext ctxt) {
        defaultContext = ctxt;
        Configuration installed;
        try {
            installed = Configuration.getConfiguration();
        } catch (SecurityException e) {
            installed = null;
        }
        if (installed instanceof PdConfiguration) {
            return;
        }
        Configuration others = installed;
        Configuration.setConfiguration(new PdConfiguration() {
            @Override
            public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
                if ("pd".equals(name)) {
                    return new AppConfigurationEntry[] { new AppConfigurationEntry(PDLoginModule.class.getName(),
                            AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, Map.of()) };
                }
                return others == null ? null : others.getAppConfigurationEntry(name);
            }
        });
    }

    private abstract static class PdConfiguration extends Configuration {
    }

    @Override
    public void initialize(Subject subject, CallbackHandler callbackHandler, Map<String, ?> sharedState,
            Map<String, ?> options) {
        handler = callbackHandler;
    }

    @Override
    public boolean login() throws LoginException {
        NameCallback name = new NameCallback("User ID: ");
        PasswordCallback password = new PasswordCallback("Password: ", false);
        try {
            handler.handle(new Callback[] { name, password });
        } catch (Exception e) {
            throw new LoginException("Could not read the user id and password: " + e);
        }
        if (defaultContext == null) {
            throw new LoginException("No authorization context is set.");
        }
        try {
            defaultContext.registry().login(name.getName(), new String(password.getPassword()));
        } catch (PDException e) {
            throw new FailedLoginException(e.getMessage());
        }
        loggedIn = true;
        return true;
    }

    /**
     * The Subject given to initialize is not kept, so commit puts no principal into it and logout
     * takes none out; under the JAAS login module contract, which the access-manager module
     * follows, commit adds a principal for the logged-in user to the Subject.
     */
    @Override
    public boolean commit() {
        return loggedIn;
    }

    @Override
    public boolean abort() {
        loggedIn = false;
        return true;
    }

    @Override
    public boolean logout() {
        loggedIn = false;
        return true;
    }
}
