// Stand-in for the branobex host's closeable iterator interface (branobex.tools.CloseableIterator).
package branobex.tools;

import java.util.Iterator;

public interface CloseableIterator<E> extends Iterator<E> {

    void close();
}
