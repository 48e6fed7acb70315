// Stand-in for the branobex host's in-memory filter evaluation (branobex.search.MapMatcher): decides
// whether a map of attribute values matches a Filter. A multi-valued (Collection) value matches when one
// of its elements does; numbers compare as numbers, everything else by its text.
package branobex.search;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import branobex.object.Filter;
import branobex.object.Filter.CompositeFilter;
import branobex.object.Filter.LeafFilter;
import branobex.object.Filter.LogicalOperation;
import branobex.tools.GeneralException;

/**
 * A null filter matches all; NOT reads only its first child; AND stops at its first false child,
 * any other composite at its first true one. NE negates EQ over every value, so ["a","b"] fails NE
 * "a", and a number meets text as text: 10 sorts below "9".
 */
public class MapMatcher {

    private final Filter filter;

    public MapMatcher(Filter filter) {
        this.filter = filter;
    }

    public boolean matches(Map<String, Object> map) throws GeneralException {
        return matches(filter, map);
    }

    private boolean matches(Filter f, Map<String, Object> map) throws GeneralException {
        if (f == null)
            return true;
        if (f instanceof CompositeFilter) {
            CompositeFilter c = (CompositeFilter) f;
            if (c.getOperation() == LogicalOperation.NOT)
                return !matches(c.getChildren().get(0), map);
            boolean and = c.getOperation() == LogicalOperation.AND;
            for (Filter child : c.getChildren())
                if (matches(child, map) != and)
                    return !and;
            return and;
        }
        LeafFilter leaf = (LeafFilter) f;
        Object actual = map.get(leaf.getProperty());
        Collection<?> values = actual instanceof Collection ? (Collection<?>) actual
            : actual == null ? Collections.emptyList() : Collections.singletonList(actual);
        switch (leaf.getOperation()) {
            case ISNULL: return values.isEmpty();
            case NOTNULL: return !values.isEmpty();
            case NE: return !anyMatches(values, LogicalOperation.EQ, leaf.getValue());
            default: return anyMatches(values, leaf.getOperation(), leaf.getValue());
        }
    }

    private boolean anyMatches(Collection<?> values, LogicalOperation op, Object expected) throws GeneralException {
        for (Object value : values) {
            if (value == null || expected == null) {
                if (op == LogicalOperation.EQ && value == expected)
                    return true;
                continue;
            }
            if (op == LogicalOperation.STARTS_WITH) {
                if (value.toString().startsWith(expected.toString()))
                    return true;
                continue;
            }
            int cmp = value instanceof Number && expected instanceof Number
                ? Double.compare(((Number) value).doubleValue(), ((Number) expected).doubleValue())
                : value.toString().compareTo(expected.toString());
            boolean hit;
            switch (op) {
                case EQ: hit = cmp == 0; break;
                case LT: hit = cmp < 0; break;
                case GT: hit = cmp > 0; break;
                case LE: hit = cmp <= 0; break;
                case GE: hit = cmp >= 0; break;
                default: throw new GeneralException("Unsupported filter operation: " + op);
            }
            if (hit)
                return true;
        }
        return false;
    }
}
