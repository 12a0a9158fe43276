/*
 * Keeps entities in insertion order in an ArrayList and also indexes them in a HashMap by id, so
 * lookups by id take constant time while the List operations work on the ordered list. Every
 * mutating method updates both structures together, keeping each id present once and mapped to the
 * same object that sits in the list. all() hands out one read-only view over the backing list, so
 * it reflects later adds and removes. Positional addAll, retainAll, set and subList throw
 * UnsupportedOperationException.
 */
package resto.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.utils.collect.CollectionsUtil;

public class EntityList<E extends Entity> implements List<E> {
    /**
     * Keys always match the ids of the objects in entities; the value is the exact instance stored
     * in the list.
     */
    private HashMap<Guid, E> id2entity;
    private List<E> entities;
    /**
     * Created once over entities and returned by all(); because it is a view, callers see later
     * changes but cannot make any.
     */
    private List<E> entitiesFixed;

    public EntityList(Collection<E> collection) {
        this.id2entity = new HashMap<Guid, E>(collection.size());
        this.entities = new ArrayList<E>(collection.size());
        this.entitiesFixed = Collections.unmodifiableList(entities);
        // Both structures are presized to the collection's size; elements go through add, so a
        // duplicate in the input throws.
        addAll(collection);
    }

    public EntityList() {
        this.id2entity = new HashMap<Guid, E>();
        this.entities = new ArrayList<E>();
        this.entitiesFixed = Collections.unmodifiableList(entities);
    }

    @Override
    public void clear() {
        id2entity.clear();
        entities.clear();
    }

    @Override
    public boolean add(E obj) {
        // A false result here means the same instance was already present, so add turns it into an
        // exception and never returns false.
        boolean result = addUnchecked(obj);
        if(!result) {
            throw RestoException.format("This entity was already added: %s", obj);
        }
        return result;
    }

    // Добавляет элемент в список, если он еще не был добавлен.
    // Если другой объект с таким id уже добавлен, кидает исключение.
    public boolean addUnchecked(E obj) {
        // Presence is checked by id, then the stored object is compared by reference: the same
        // instance returns false, while a different instance with the same id throws even if it is
        // equal.
        if(id2entity.containsKey(obj.getId())) {
            E oldValue = id2entity.get(obj.getId());
        if (oldValue != obj) {
                throw RestoException.format("Another entity with same id already exists %s with id already exists: %s new value: %s", 
                    obj.getClass().getName(), oldValue, obj);
            }
            return false;
        }
        id2entity.put(obj.getId(), obj);
        entities.add(obj);
        return true;
    }

    @Override
    public E get(int index) {
        return entities.get(index);
    }

    @Override
    public void add(int index, E obj) {
        // Unlike addUnchecked, an existing id is rejected even when it belongs to the same
        // instance.
        if(id2entity.containsKey(obj.getId())) {
            throw RestoException.format("Entity %s with this id already exists: %s",
                    obj.getClass().getName(), obj.getId());
        }
        id2entity.put(obj.getId(), obj);
        entities.add(index, obj);
    }

    public void addAll(EntityList<E> list) {
        addAll(list.all());
    }

    @Override
    public boolean addAll(@NotNull Collection<? extends E> objs) {
        for (E obj : objs) {
            add(obj);
        }
        // Always true, because any duplicate throws inside add instead of being skipped.
        return true;
    }

    public void addAllUnchecked(Collection<? extends E> objs) {
        for (E obj : objs) {
            // Instances already present are skipped silently; a different object with a clashing
            // id still throws.
            addUnchecked(obj);
        }
    }

    public void removeAll(EntityList<E> objs) {
        removeAll(objs.all());
    }

    @Override
    public boolean removeAll(@NotNull Collection<?> objs) {
        boolean changed = false;
        // Only Entity instances from objs are considered; any other elements are ignored.
        Collection<Entity> objsCopy = CollectionsUtil.filterElementsOfType(Entity.class, objs);
        for (Entity obj : objsCopy) {
            // The list removal uses equals, and the id entry is dropped only when that removal
            // succeeded.
            boolean removed = entities.remove(obj);
            if (removed) {
                id2entity.remove(obj.getId());
                changed = true;
            }
        }
        return changed;
    }

    public boolean removeById(Guid id) {
        // Removing from the map first yields the stored instance, which is then removed from the
        // list.
        E e = id2entity.remove(id);
        if(e != null) {
            entities.remove(e);
            return true;
        }
        return false;
    }

    public boolean removeByIds(Collection<Guid> ids) {
        boolean changed = false;
        for (Guid id : ids) {
            // With |= one successful removal makes the result true, and all ids are still
            // processed.
            changed |= removeById(id);
        }
        return changed;
    }

    // Returns entity from list by id, or null, if no such entity exists
    public @Nullable
    E tryGet(Guid id) {
        return id2entity.get(id);
    }

    public @NotNull
    E get(Guid id) {
        // Unlike tryGet, a missing id is an error rather than null.
        E obj = id2entity.get(id);
        if(obj == null) {
            throw RestoException.format("Cannot find an entity with id: %s", id);
        }
        return obj;
    }

    public List<E> all() {
        return entitiesFixed;
    }

    public boolean remove(E item) {
        entities.remove(item);
        // The result comes from the map removal alone; the list removal matches by equals.
        return id2entity.remove(item.getId()) != null;
    }


    @Override
    public @NotNull
    Iterator<E> iterator() {
        // Removing through the iterator also drops the entity from the id map
        final Iterator<E> iterator = entities.iterator();
        Iterator<E> result = new Iterator<E>() {
            // Remembers the last element returned so remove() can drop its id; a misplaced
            // remove() throws from the underlying iterator before the map is touched.
            private E current;

            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public E next() {
                current = iterator.next();
                return current;
            }

            @Override
            public void remove() {
                iterator.remove();
                if(current != null){
                    id2entity.remove(current.getId());
                }
            }
        };
        return result;
    }

    @Override
    public int size() {
        return entities.size();
    }

    @Override
    public boolean isEmpty() {
        return entities.isEmpty();
    }

    public void reorder(List<Guid> idOrder) {
        // The set serves both the membership test and duplicate detection.
        Set<Guid> idsToReorder = new HashSet<Guid>(idOrder);
        if(!id2entity.keySet().containsAll(idOrder)) {
            // On failure, the set is cut down to the unknown ids so that the message names only
            // those.
            idsToReorder.removeAll(id2entity.keySet());
            throw RestoException.format("Error reordering entities - some of the ids are not present in the entity list: %s",
                    idsToReorder);
        }

        // Duplicates collapse in the set, e.g. [a, b, a] gives a set of size 2, not 3.
        if(idsToReorder.size() != idOrder.size()) {
            throw RestoException.format("Error reordering entities - some ids are specified more than once: %s",
                    idOrder);
        }

        // Positions held by listed ids are refilled in idOrder's order, and the other entities
        // stay put: [a, x, b, c] with idOrder [c, a] becomes [c, x, b, a].
        int idx = 0;
        for(int i=0; i<entities.size(); i++) {
            E entity = entities.get(i);
            if(idsToReorder.contains(entity.getId())) {
                Guid newId = idOrder.get(idx++);
                entities.set(i, id2entity.get(newId));
            }
        }
    }

    public boolean contains(E entity) {
        // Matches by id only, so an entity that merely shares the id counts; an argument typed E
        // resolves here rather than to contains(Object).
        return contains(entity.getId());
    }

    public boolean contains(Guid id) {
        return id2entity.containsKey(id);
    }

    public E last() {
        if (isEmpty()) {
            throw RestoException.format("List is empty");
        }
        return entities.get(entities.size() - 1);
    }

    public List<Guid> getIdsList() {
        // Builds a new list on each call, a snapshot of the ids in list order.
        List<Guid> r = new LinkedList<Guid>();
        for (E entity : entities) {
            r.add(entity.getId());
        }
        return r;
    }

    public static <E extends Entity> Set<Guid> intersect(EntityList<E> list1, EntityList<E> list2) {
        Set<Guid> ids1 = new HashSet<Guid>();
        // Builds a fresh set from the first list's id keys and keeps only the ids also present in
        // the second list.
        ids1.addAll(list1.id2entity.keySet());
        ids1.retainAll(list2.id2entity.keySet());
        return ids1;
    }

    // List implementation

    @Override
    public boolean contains(Object o) {
        // A linear scan using equals over the list, not the id map.
        return entities.contains(o);
    }


    @Override
    public @NotNull
    Object[] toArray() {
        return entities.toArray();
    }

    @Override
    public @NotNull
    <E> E[] toArray(@NotNull E[] a) {
        Object[] os = entities.toArray(a);
        return (E[])os;
    }

    @Override
    public boolean remove(Object o) {
        // The id map entry is dropped only when something was actually removed from the list.
        boolean removed = entities.remove(o);
        // The instanceof guard keeps non-entities from reaching getId.
        if (removed && o instanceof Entity) {
            id2entity.remove(((Entity) o).getId());
        }
        return removed;
    }

    @Override
    public boolean containsAll(@NotNull Collection<?> c) {
        return entities.containsAll(c);
    }

    @Override
    public boolean addAll(int index, @NotNull Collection<? extends E> c) {
        throw new UnsupportedOperationException("This method is not implemented");
    }

    @Override
    public boolean retainAll(@NotNull Collection<?> c) {
        throw new UnsupportedOperationException("This method is not implemented");
    }

    @Override
    public E set(int index, E element) {
        throw new UnsupportedOperationException("This method is not implemented");
    }

    @Override
    public E remove(int index) {
        // The element is read first so its id can be removed from the map.
        E e = entities.get(index);
        id2entity.remove(e.getId());
        entities.remove(index);
        return e;
    }

    @Override
    public int indexOf(Object o) {
        // Compares by reference, not equals; returns the first position or -1.
        int i = 0;
        for(Entity e : entities) {
            if(e == o) return i;
            i++;
        }
        return -1;
    }

    @Override
    public int lastIndexOf(Object o) {
        // Keeps overwriting i on each reference match, so it ends at the last position, or -1.
        int i = -1;
        int j = 0;
        for(Entity e : entities) {
            if(e == o) i = j;
            j++;
        }
        return i;
    }

    @Override
    public @NotNull
    ListIterator<E> listIterator() {
        return entities.listIterator();
    }

    @Override
    public @NotNull
    ListIterator<E> listIterator(int index) {
        return entities.listIterator(index);
    }

    @Override
    public @NotNull
    List<E> subList(int fromIndex, int toIndex) {
        throw new UnsupportedOperationException("This method is not implemented");
    }

    public static <T extends Entity> EntityList<T> newEntityList() {
        return new EntityList<T>();
    }

    /**
     * Elements go through add, so a duplicate throws.
     */
    public static <T extends Entity> EntityList<T> newEntityList(Iterable<? extends T> collection) {
        EntityList<T> list = new EntityList<T>();
        for(T t : collection) {
            list.add(t);
        }
        return list;
    }

    @SafeVarargs
    public static <T extends Entity> EntityList<T> newEntityList(T... elements) {
        // Goes through the collection constructor and therefore through add.
        return new EntityList<T>(Arrays.asList(elements));
    }

    @SuppressWarnings("RedundantIfStatement")
    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        // The exact class must match, so a subclass instance never equals a plain EntityList.
        if (o == null || getClass() != o.getClass()) return false;

        EntityList that = (EntityList) o;

        // Equality and the hash depend only on the ordered list contents, not on the map.
        if (!entities.equals(that.entities)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return entities.hashCode();
    }

    @Override
    public String toString() {
        return entities.toString();
    }
}
