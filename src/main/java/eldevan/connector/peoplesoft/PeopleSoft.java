/*
 * Typed view of the PeopleSoft client objects, built on reflection. getComponentInterface wraps a
 * client object in CI, and every interface method becomes a named call that Wrapped passes to the
 * shared JavaReflection stub. A client object returned as a row, a collection or a property
 * description is wrapped in turn in Row, Rows, Info or Infos, while a null result stays null.
 * Nothing is cached: every getter, including getCount inside loops, makes a new reflective call on
 * the client object.
 */
package eldevan.connector.peoplesoft;

import eldevan.ConnectorException;

/**
 * The component interfaces of the PeopleSoft client, reached by reflection
 * through a {@link JavaReflection} stub: the component interface, its rows and
 * collections and the descriptions of their properties.
 */
public class PeopleSoft {

    /**
     * Shared by all wrappers that this instance builds; its log, when set, records each reflective
     * call at debug level.
     */
    private final JavaReflection _stub;

    public PeopleSoft(JavaReflection stub) {
        _stub = stub;
    }

    /**
     * Wraps the object the session returns for a component interface name.
     */
    public ComponentInterface getComponentInterface(Object joaCI) {
        // The argument is not checked: any object is wrapped, and its methods are looked up only
        // when an interface method is called.
        return new CI(joaCI);
    }

    /** Description of a property. */
    public interface PropertyInfo {
        String getName();

        /** 0 character, 1 string, 2 number, 3 signed number, 4 date, 5 time, 6 datetime. */
        long getType();

        boolean isCollection();

        /** The properties of the rows of a collection. */
        PropertyInfoCollection getPropertyInfoCollection();
    }

    public interface PropertyInfoCollection {
        long getCount();

        PropertyInfo item(long index);
    }

    /** A row of a collection, or the component interface itself. */
    public interface Item {
        Object getPropertyByName(String name);

        void setPropertyByName(String name, Object value);

        DataCollection getCollectionPropertyByName(String name);

        /** @throws ConnectorException "Could not find property info for: name" when there is no such property */
        PropertyInfo getPropertyInfoByName(String name);

        PropertyInfoCollection getPropertyInfoCollection();
    }

    public interface DataCollection {
        long getCount();

        /** The row at the 0-based index, or null. */
        Item getItem(long index);

        Item insertItem(long index);

        boolean deleteItem(long index);
    }

    public interface ComponentInterface extends Item {
        boolean get();

        boolean save();

        boolean cancel();

        boolean create();

        DataCollection find();

        /** The "improved aggregation" user method: all ids joined by the delimiter. */
        String getIds(String delimiter);

        PropertyInfoCollection getGetKeyInfoCollection();

        PropertyInfoCollection getFindKeyInfoCollection();

        PropertyInfoCollection getCreateKeyInfoCollection();

        void setInteractiveMode(boolean mode);

        void setGetHistoryItems(boolean mode);

        void setEditHistoryItems(boolean mode);

        /** Whether the component interface has the user method SetPassword. */
        boolean supportsSetPassword();

        boolean setPassword(String password);
    }

    /** A client object and the calls on it. */
    private class Wrapped {
        /**
         * The client object that all calls go to; the stub looks its methods up among the
         * interfaces its class implements directly, by name and argument count only.
         */
        final Object _target;

        Wrapped(Object target) {
            _target = target;
        }

        Object call(String name, Object... args) {
            // Arguments are boxed, so a long index travels as a Long and a boolean as a Boolean,
            // and Method.invoke unboxes them again for primitive parameters; a ConnectorException
            // from the stub is not caught here.
            return _stub.invoke(_target, name, args);
        }

        boolean test(String name, Object... args) {
            // Casts the result to Boolean and unboxes it, so the client method must return a
            // boolean.
            return (Boolean) call(name, args);
        }

        long count() {
            // Any Number that the client returns from getCount is accepted and widened to long.
            return ((Number) call("getCount")).longValue();
        }
    }

    private class Info extends Wrapped implements PropertyInfo {
        Info(Object target) {
            super(target);
        }

        public String getName() {
            return (String) call("getName");
        }

        public long getType() {
            return ((Number) call("getType")).longValue();
        }

        public boolean isCollection() {
            return test("isCollection");
        }

        public PropertyInfoCollection getPropertyInfoCollection() {
            // Nested descriptions let a collection property describe the properties of its rows,
            // one level at a time.
            return infos(call("getPropertyInfoCollection"));
        }
    }

    private class Infos extends Wrapped implements PropertyInfoCollection {
        Infos(Object target) {
            super(target);
        }

        public long getCount() {
            return count();
        }

        public PropertyInfo item(long index) {
            Object info = call("item", index);
            return null == info ? null : new Info(info);
        }
    }

    private PropertyInfoCollection infos(Object target) {
        return null == target ? null : new Infos(target);
    }

    private class Row extends Wrapped implements Item {
        Row(Object target) {
            super(target);
        }

        public Object getPropertyByName(String name) {
            return call("getPropertyByName", name);
        }

        public void setPropertyByName(String name, Object value) {
            call("setPropertyByName", name, value);
        }

        public DataCollection getCollectionPropertyByName(String name) {
            // A collection property is read with the same client method as a scalar one, and only
            // the wrapping differs, so the caller must already know it is a collection, for
            // example from PropertyInfo.isCollection.
            Object rows = call("getPropertyByName", name);
            return null == rows ? null : new Rows(rows);
        }

        public PropertyInfo getPropertyInfoByName(String name) {
            PropertyInfoCollection infos = getPropertyInfoCollection();
            // Linear scan with an exact, case-sensitive name match; getCount is called again on
            // each pass, one reflective call per check, and the first match wins.
            for (long i = 0; i < infos.getCount(); i++) {
                PropertyInfo info = infos.item(i);
                if (info.getName().equals(name)) {
                    return info;
                }
            }
            // Reached when no description has the name, including when the collection is empty.
            throw new ConnectorException("Could not find property info for: " + name);
        }

        public PropertyInfoCollection getPropertyInfoCollection() {
            return infos(call("getPropertyInfoCollection"));
        }
    }

    private Item row(Object target) {
        return null == target ? null : new Row(target);
    }

    private class Rows extends Wrapped implements DataCollection {
        Rows(Object target) {
            super(target);
        }

        public long getCount() {
            return count();
        }

        public Item getItem(long index) {
            // The client method here is also named item, as for property descriptions; a null row
            // comes back as null through row().
            return row(call("item", index));
        }

        public Item insertItem(long index) {
            return row(call("insertItem", index));
        }

        public boolean deleteItem(long index) {
            return test("deleteItem", index);
        }
    }

    /**
     * Extends Row, so the component interface itself also reads and writes properties and
     * collections.
     */
    private class CI extends Row implements ComponentInterface {
        CI(Object target) {
            super(target);
        }

        public boolean get() {
            return test("get");
        }

        public boolean save() {
            return test("save");
        }

        public boolean cancel() {
            return test("cancel");
        }

        public boolean create() {
            return test("create");
        }

        public DataCollection find() {
            Object rows = call("find");
            return null == rows ? null : new Rows(rows);
        }

        public String getIds(String delimiter) {
            return (String) call("getIds", delimiter);
        }

        public PropertyInfoCollection getGetKeyInfoCollection() {
            return infos(call("getGetKeyInfoCollection"));
        }

        public PropertyInfoCollection getFindKeyInfoCollection() {
            return infos(call("getFindKeyInfoCollection"));
        }

        public PropertyInfoCollection getCreateKeyInfoCollection() {
            return infos(call("getCreateKeyInfoCollection"));
        }

        public void setInteractiveMode(boolean mode) {
            call("setInteractiveMode", mode);
        }

        public void setGetHistoryItems(boolean mode) {
            call("setGetHistoryItems", mode);
        }

        public void setEditHistoryItems(boolean mode) {
            call("setEditHistoryItems", mode);
        }

        public boolean supportsSetPassword() {
            // Only checks that a one-argument method named SetPassword exists on a directly
            // implemented interface; its parameter type is not checked, and nothing is invoked.
            return null != _stub.findMethod(_target, "SetPassword", 1);
        }

        public boolean setPassword(String password) {
            // Call supportsSetPassword first: without that method, the stub throws a
            // ConnectorException caused by a NoSuchMethodException.
            return test("SetPassword", password);
        }
    }
}
