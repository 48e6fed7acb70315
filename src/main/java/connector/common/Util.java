package connector.common;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Static helpers shared by the connectors: emptiness tests, null-safe comparisons and the conversions
 * between objects, strings, numbers and lists.
 */
public class Util {

    /** Date patterns that {@link #stringToDate(String)} accepts, tried in this order. */
    private static final String[] DATE_PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "yyyyMMdd", "MM/dd/yyyy" };

    private Util() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotNullOrEmpty(String str) {
        return !isNullOrEmpty(str);
    }

    /**
     * True for null and for a string of blanks only.
     */
    public static boolean isNothing(String str) {
        return str == null || str.trim().isEmpty();
    }

    /**
     * The trimmed string, or null when it is null or blank.
     */
    public static String getString(String str) {
        return isNothing(str) ? null : str.trim();
    }

    /**
     * The value under the key as a string (see {@link #getString(String)}), null when the map is null.
     */
    public static String getString(Map<?, ?> map, String key) {
        return map == null ? null : getString(otos(map.get(key)));
    }

    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    public static boolean nullSafeEq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean nullSafeCaseInsensitiveEq(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /**
     * Compares two strings; null sorts before any string and equals null.
     */
    public static int nullSafeCompareTo(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return a.compareTo(b);
    }

    public static String otos(Object o) {
        return o == null ? null : o.toString();
    }

    /**
     * A Boolean as is, anything else true when its text is "true" (case ignored); null is false.
     */
    public static boolean otob(Object o) {
        if (o instanceof Boolean) {
            return (Boolean) o;
        }
        return o != null && atob(o.toString());
    }

    /**
     * A Number's int value, anything else parsed from its text; 0 when null or not a number.
     */
    public static int otoi(Object o) {
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        return o == null ? 0 : atoi(o.toString());
    }

    public static String itoa(int i) {
        return Integer.toString(i);
    }

    /**
     * The int the string holds (blanks trimmed), 0 when null or not a number.
     */
    public static int atoi(String str) {
        try {
            return str == null ? 0 : Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean atob(String str) {
        return str != null && "true".equalsIgnoreCase(str.trim());
    }

    public static boolean isInt(String str) {
        try {
            Integer.parseInt(str.trim());
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * The object as a list: a List as is, a Collection or array copied, a String split at commas
     * (see {@link #csvToList(String)}), any other object as its only element; null stays null.
     */
    public static List otol(Object o) {
        if (o instanceof String) {
            return csvToList((String) o);
        }
        return otolForNonCSVList(o);
    }

    /**
     * Like {@link #otol(Object)}, but a String becomes the only element of the list, unsplit.
     */
    public static List otolForNonCSVList(Object o) {
        if (o == null || o instanceof List) {
            return (List) o;
        }
        return asList(o);
    }

    /**
     * A new list holding the elements of a Collection or array, or the object as its only element;
     * null stays null.
     */
    public static List asList(Object o) {
        if (o == null) {
            return null;
        }
        if (o instanceof Collection) {
            return new ArrayList((Collection) o);
        }
        if (o instanceof Object[]) {
            return new ArrayList(Arrays.asList((Object[]) o));
        }
        List list = new ArrayList();
        list.add(o);
        return list;
    }

    /**
     * Splits the elements, in iteration order, into consecutive lists of at most size elements.
     * A size below 1 gives a single list; null gives no list.
     */
    public static <T> List<List<T>> partition(Collection<T> collection, int size) {
        List<List<T>> partitions = new ArrayList<List<T>>();
        List<T> current = null;
        for (T element : iterate(collection)) {
            if (current == null || (size > 0 && current.size() >= size)) {
                current = new ArrayList<T>();
                partitions.add(current);
            }
            current.add(element);
        }
        return partitions;
    }

    /**
     * The iterable itself, or an empty one for null, so that a for-each loop may take it.
     */
    public static <T> Iterable<T> iterate(Iterable<T> iterable) {
        return iterable == null ? Collections.<T>emptyList() : iterable;
    }

    /**
     * True when the connector runs in the hosted deployment mode. The host example runs the connectors
     * on premise, so it is false.
     */
    public static boolean isIdentityNow() {
        return false;
    }

    public static String capitalize(String str) {
        if (isEmpty(str)) {
            return str;
        }
        return Character.toUpperCase(str.charAt(0)) + str.substring(1);
    }

    /**
     * The elements' strings joined with commas; null stays null.
     */
    public static String listToCsv(List<?> list) {
        if (list == null) {
            return null;
        }
        StringBuilder csv = new StringBuilder();
        for (Iterator<?> it = list.iterator(); it.hasNext();) {
            csv.append(it.next());
            if (it.hasNext()) {
                csv.append(',');
            }
        }
        return csv.toString();
    }

    /**
     * The comma-separated values, trimmed, without the empty ones; null stays null.
     */
    public static List<String> csvToList(String csv) {
        if (csv == null) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        for (String value : csv.split(",")) {
            if (!value.trim().isEmpty()) {
                list.add(value.trim());
            }
        }
        return list;
    }

    /**
     * The stack trace as printStackTrace writes it, with its "Caused by:" chain.
     */
    public static String stackToString(Throwable t) {
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * Parses a date in one of {@link #DATE_PATTERNS}.
     */
    public static Date stringToDate(String str) throws ParseException {
        for (String pattern : DATE_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setLenient(false);
            try {
                return format.parse(str.trim());
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        throw new ParseException("Unparseable date: " + str, 0);
    }
}
