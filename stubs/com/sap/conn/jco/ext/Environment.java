// Stand-in for the SAP Java Connector (JCo) API: written from the calls the SAP connectors make.
package com.sap.conn.jco.ext;

/** Holds the one destination data provider of the JVM. */
public final class Environment {
    private static DestinationDataProvider provider;

    private Environment() {
    }

    public static synchronized void registerDestinationDataProvider(DestinationDataProvider p) {
        if (provider != null) {
            throw new IllegalStateException("DestinationDataProvider already registered");
        }
        provider = p;
        if (p.supportsEvents()) {
            p.setDestinationDataEventListener(new DestinationDataEventListener() {
                public void updated(String destinationName) {
                    // destinations are built afresh from the provider on every lookup
                }

                public void deleted(String destinationName) {
                    // idem
                }
            });
        }
    }

    public static synchronized boolean isDestinationDataProviderRegistered() {
        return provider != null;
    }

    public static synchronized DestinationDataProvider destinationDataProvider() {
        return provider;
    }
}
