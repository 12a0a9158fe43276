/*
 * Keeps the entities read so far under their string ids, allowing several objects per id, together
 * with a stack of beans in progress. resolveEntity returns the single object for an id whose class
 * fits the requested type. Each pushBean should be matched by a popBean, and peekBean shows the
 * current top without removing it.
 */
package resto.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import resto.RestoException;

public class EntityResolver {

    public <T> T resolveEntity(Class<T> cls, String id) {
        List<Object> list = entities.get(id);
        if ( list != null ) {
            Object entity = null;
            for (Object o: list) {
                // Matching uses isAssignableFrom, so a request for a supertype also matches
                // subclasses. For example, two objects under id "a", one from each of two
                // subclasses, each resolve by their own subclass but are ambiguous when requested
                // by their shared supertype.
                if ( cls.isAssignableFrom(o.getClass()) ) {
                    if ( entity != null ) {
                        throw RestoException.format("Cannot resolve object of %s with id %s: ambiguos reference", cls, id);
                    }
                    entity = o;
                }
            }
            if ( entity != null ) {
                return (T) entity;
            }
        }
        // Reached both when the id is unknown and when no object stored under it fits the type.
        throw RestoException.format("Cannot find a %s with id %s", cls, id);
    }

    public void putEntity(@NotNull String id, @NotNull Object entity) {
        List<Object> list = entities.get(id);
        if ( list == null ) {
            list = new ArrayList<>();
            entities.put(id, list);
        }
        list.add(entity);
    }

    public void pushBean(Object bean) {
        beanStack.add(bean);
    }

    public void popBean() {
        // On an empty stack the index is -1, so this throws IndexOutOfBoundsException.
        beanStack.remove(beanStack.size() - 1);
    }

    public Object peekBean() {
        // Returns null on an empty stack instead of throwing.
        return beanStack.isEmpty() ? null : beanStack.get(beanStack.size() - 1);
    }

    private final Map<String, List<Object>> entities = new HashMap<>();
    private final List<Object> beanStack = new ArrayList<>();
}
