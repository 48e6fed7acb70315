/*
 * Stand-in for the PeopleSoft client's component-interface objects, reached by reflection through
 * eldevan.connector.peoplesoft.JavaReflection: the component interface, its rows and collections, the
 * property descriptions, and the user methods a component interface may define.
 */
package psft.pt8.joa;

public interface CompIntfc {

    /** Before get/create/find: the key values; then: the loaded component. */
    Object getPropertyByName(String name);

    void setPropertyByName(String name, Object value);

    PropertyInfos getPropertyInfoCollection();

    /** Loads the component matching the get keys set before; false (message 91,50) if there is none. */
    boolean get();

    /** Starts a new component with the create keys set before; false (message 91,49) if it exists. */
    boolean create();

    /** Writes the loaded component back (a delete component interface removes it). */
    boolean save();

    /** Drops the loaded component and the keys. */
    boolean cancel();

    /** The rows matching the find keys set before (prefix match, % as wildcard), at most the search limit. */
    Rows find();

    PropertyInfos getGetKeyInfoCollection();

    PropertyInfos getFindKeyInfoCollection();

    PropertyInfos getCreateKeyInfoCollection();

    void setInteractiveMode(boolean mode);

    void setGetHistoryItems(boolean mode);

    void setEditHistoryItems(boolean mode);

    /** A row: the component itself or a row of a collection. Collection properties read as Rows. */
    interface Row {
        Object getPropertyByName(String name);

        void setPropertyByName(String name, Object value);

        PropertyInfos getPropertyInfoCollection();
    }

    interface Rows {
        long getCount();

        /** The row at the 0-based index, or null. */
        Row item(long index);

        Row insertItem(long index);

        boolean deleteItem(long index);
    }

    interface PropertyInfo {
        String getName();

        /** 0 character, 1 string, 2 number, 3 signed number, 4 date, 5 time, 6 datetime, 9 collection. */
        long getType();

        boolean isCollection();

        PropertyInfos getPropertyInfoCollection();
    }

    interface PropertyInfos {
        long getCount();

        PropertyInfo item(long index);
    }

    /** User method: sets the password of the loaded user profile. */
    interface SetPasswordMethod {
        boolean SetPassword(String password);
    }

    /** User method: the ids of all components, fields joined by the delimiter, components by two. */
    interface GetIdsMethod {
        String getIds(String delimiter);
    }
}
