package connector.common.axis2;

import java.io.File;

import org.apache.axis2.AxisFault;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.context.ConfigurationContextFactory;

/**
 * Creates the Axis2 configuration context that the generated web-service stubs run in.
 */
public class Axis2ConfigurationContextFactory {

    private Axis2ConfigurationContextFactory() {
    }

    /**
     * @param axis2Xml    path of an axis2.xml, or null for the built-in default configuration
     * @param libraryPath directory used as the Axis2 repository when it exists, else none is used
     */
    public static ConfigurationContext getConfigurationContext(String axis2Xml, String libraryPath) throws AxisFault {
        String repository = libraryPath != null && new File(libraryPath).isDirectory() ? libraryPath : null;
        return ConfigurationContextFactory.createConfigurationContextFromFileSystem(repository, axis2Xml);
    }
}
