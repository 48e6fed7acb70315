// Stand-in for the branobex host's bridge helper (branobex.common.IdentityIQBridgeUtil): where the host
// keeps its connector libraries; the system property "standin.libraryPath" names it, else null.
package branobex.common;

public class IdentityIQBridgeUtil {

    public static String getLibraryPath() {
        return System.getProperty("standin.libraryPath");
    }
}
