package mgm.navigation.viewcontrollers.stack;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A stack whose items are also found by their id.
 */
public class IdStack<T> {
    private final ArrayDeque<String> ids = new ArrayDeque<>();
    private final Map<String, T> items = new HashMap<>();

    public void push(String id, T item) {
        ids.push(id);
        items.put(id, item);
    }

    /**
     * The top item, or null when the stack is empty.
     */
    public T peek() {
        return ids.isEmpty() ? null : items.get(ids.peek());
    }

    public T pop() {
        return items.remove(ids.pop());
    }

    public int size() {
        return ids.size();
    }

    public T get(String id) {
        return items.get(id);
    }

    public boolean containsId(String id) {
        return items.containsKey(id);
    }

    /**
     * The ids from the bottom of the stack to its top.
     */
    public Iterator<String> descendingIterator() {
        return ids.descendingIterator();
    }
}
