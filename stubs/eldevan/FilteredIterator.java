// Stand-in for the eldevan host's client-side filtering iterator (eldevan.FilteredIterator): passes on only
// the maps that match the filter (a null filter matches everything). A leaf compares the map's value (any
// element of a Collection) with the filter value: numbers as numbers, everything else by its text.
package eldevan;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

public class FilteredIterator implements Iterator<Map<String, Object>> {

    private final Iterator<Map<String, Object>> source;
    private final Filter filter;
    private Map<String, Object> nextMatch;

    public FilteredIterator(Iterator<Map<String, Object>> source, Filter filter) {
        this.source = source;
        this.filter = filter;
    }

    public boolean hasNext() {
        while (nextMatch == null && source.hasNext()) {
            Map<String, Object> candidate = source.next();
            if (matches(filter, candidate))
                nextMatch = candidate;
        }
        return nextMatch != null;
    }

    public Map<String, Object> next() {
        if (!hasNext())
            throw new NoSuchElementException();
        Map<String, Object> match = nextMatch;
        nextMatch = null;
        return match;
    }

    static boolean matches(Filter f, Map<String, Object> map) {
        if (f == null)
            return true;
        if (f.getProperty() == null) {
            if (f.getFilters() == null)
                return true;
            boolean and = f.getConjunct() != Filter.Conjunct.OR;
            for (Filter child : f.getFilters())
                if (matches(child, map) != and)
                    return !and;
            return and;
        }
        Object actual = map.get(f.getProperty());
        Collection<?> values = actual instanceof Collection ? (Collection<?>) actual
            : actual == null ? Collections.emptyList() : Collections.singletonList(actual);
        boolean hit = f.getOp() == Filter.Operator.NULL && values.isEmpty();
        for (Object v : values)
            hit |= v != null && compare(f.getOp(), v, f.getValue());
        return hit != f.isNegate();
    }

    private static boolean compare(Filter.Operator op, Object actual, Object expected) {
        if (expected == null)
            return false;
        String text = actual.toString(), want = expected.toString();
        int cmp = actual instanceof Number && expected instanceof Number
            ? Double.compare(((Number) actual).doubleValue(), ((Number) expected).doubleValue()) : text.compareTo(want);
        switch (op) {
            case EQ: return cmp == 0;
            case GT: return cmp > 0;
            case GE: return cmp >= 0;
            case LT: return cmp < 0;
            case LE: return cmp <= 0;
            case STARTS_WITH: return text.startsWith(want);
            case ENDS_WITH: return text.endsWith(want);
            case SUBSTRING: return text.contains(want);
            default: return false;
        }
    }
}
