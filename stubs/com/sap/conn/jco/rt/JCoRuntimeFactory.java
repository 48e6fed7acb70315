// Stand-in for the SAP Java Connector (JCo) runtime factory: reports the version of the stand-in runtime.
package com.sap.conn.jco.rt;

public final class JCoRuntimeFactory {
    private static final JCoRuntime RUNTIME = new JCoRuntime();

    private JCoRuntimeFactory() {
    }

    public static JCoRuntime getRuntime() {
        return RUNTIME;
    }

    public static final class JCoRuntime {
        public String getVersion() {
            return "3.1.9 (stand-in)";
        }
    }
}
