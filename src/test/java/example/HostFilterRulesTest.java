package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import branobex.object.Filter;
import branobex.search.MapMatcher;
import eldevan.FilteredIterator;

/** The filter rules the iterate jobs rest on: compile + MapMatcher (branobex), FilteredIterator (eldevan). */
class HostFilterRulesTest {

    private static final Map<String, Object> ROW = Map.of("college", "Kansas State", "groups", List.of("offense", "defense"),
        "age", 21L);

    private static boolean matches(String filter) throws Exception {
        return new MapMatcher(Filter.compile(filter)).matches(ROW);
    }

    @Test
    void compileAndMatch() throws Exception {
        assertTrue(matches("college == \"Kansas State\" && groups == \"defense\""));
        assertTrue(matches("college startsWith \"Kan\" || age > 30 && name notNull"));
        assertFalse(matches("(college startsWith \"Kan\" || age > 30) && name notNull"));
        assertTrue(matches("!(groups != \"offense\") && name isNull && age <= 21"));
        assertEquals("(college == \"a\") && (!(age >= 3))", Filter.compile("college == \"a\" && ! age >= 3").toString());
        assertThrows(IllegalArgumentException.class, () -> Filter.compile("college == \"a\" &&"));
    }

    @Test
    void filteredIterator() {
        eldevan.Filter or = new eldevan.Filter(eldevan.Filter.Conjunct.OR);
        or.add("college", eldevan.Filter.Operator.ENDS_WITH, "State");
        or.add("groups", eldevan.Filter.Operator.EQ, "offense", true);
        Iterator<Map<String, Object>> rows = List.of(ROW, Map.<String, Object>of("college", "Notre Dame", "groups",
            List.of("defense")), Map.<String, Object>of("college", "Iowa", "groups", List.of("offense"))).iterator();
        Iterator<Map<String, Object>> it = new FilteredIterator(rows, or);
        assertEquals("Kansas State", it.next().get("college"));
        assertEquals("Notre Dame", it.next().get("college"));
        assertFalse(it.hasNext());
        assertTrue(new FilteredIterator(List.of(ROW).iterator(), null).hasNext());
    }
}
