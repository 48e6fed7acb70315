package connector.common.reflection;

/**
 * Picks, by reflection, between the classes of two versions of a library.
 */
public class LibraryVersionDetector {

    private LibraryVersionDetector() {
    }

    /**
     * Returns a new instance (no-argument constructor) of the preferred class, or of the fallback class when
     * the preferred one cannot be loaded. Nested classes are named in binary form ({@code Outer$Nested}).
     */
    public static Object getStaticNestedClass(String preferredClassName, String fallbackClassName)
            throws ReflectiveOperationException {
        Class<?> clazz;
        try {
            clazz = Class.forName(preferredClassName);
        } catch (ClassNotFoundException | LinkageError e) {
            clazz = Class.forName(fallbackClassName);
        }
        return clazz.getDeclaredConstructor().newInstance();
    }
}
