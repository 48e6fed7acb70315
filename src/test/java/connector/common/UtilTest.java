package connector.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

class UtilTest {

    @Test
    void otolSplitsCsvButNonCsvVariantKeepsTheString() {
        assertEquals(Arrays.asList("SYS1~A", "SYS2~B"), Util.otol("SYS1~A, SYS2~B"));
        assertEquals(Arrays.asList("a,b"), Util.otolForNonCSVList("a,b"));
    }

    @Test
    void stackToStringKeepsCausedByChain() {
        Exception e = new RuntimeException("outer", new ClassNotFoundException("psft.pt8.joa.API"));
        assertTrue(Util.stackToString(e).contains("Caused by: java.lang.ClassNotFoundException: psft.pt8.joa.API"));
    }

    @Test
    void partitionKeepsIterationOrderInChunks() {
        List<List<String>> chunks = Util.partition(new TreeSet<>(Arrays.asList("c", "a", "b")), 2);
        assertEquals(Arrays.asList(Arrays.asList("a", "b"), Arrays.asList("c")), chunks);
    }
}
