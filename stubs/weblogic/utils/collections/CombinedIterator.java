// Stand-in for the application server's utilities: walks several iterators one after another.
package weblogic.utils.collections;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class CombinedIterator implements Iterator {
    private final Iterator iterators;
    private Iterator current;

    public CombinedIterator(List iterators) {
        this.iterators = iterators.iterator();
    }

    public boolean hasNext() {
        while ((current == null || !current.hasNext()) && iterators.hasNext()) {
            current = (Iterator) iterators.next();
        }
        return current != null && current.hasNext();
    }

    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return current.next();
    }
}
