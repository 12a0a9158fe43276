/*
 * Builds a collection from repeated XML tags, one item per tag. Each read call parses a single
 * item with the wrapped reader and adds it to the collection passed in as prevVal, creating a new
 * one when that is null. The concrete class is fixed in the constructor and instantiated
 * reflectively through its public no-argument constructor.
 */
package resto.xml;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;

import resto.RestoException;

class CollectionTagReader<T> implements TagReader<Collection<T>> {

    private Constructor<? extends Collection<T>> constructor;
    private TagReader<T> reader;

    public CollectionTagReader(Class<? extends Collection<T>> actualClass, TagReader<T> reader) {
        try {
            Class cls = actualClass;
            // Interfaces cannot be instantiated, so Set is replaced by HashSet and any other
            // interface, such as List or Collection, by ArrayList.
            if (cls.isInterface()) {
                if (cls == Set.class) {
                    cls = HashSet.class;
                } else {
                    cls = ArrayList.class;
                }
            }
            // getConstructor finds only a public no-argument constructor. A class without one
            // fails here with a wrapped NoSuchMethodException.
            constructor = cls.getConstructor();
        } catch (NoSuchMethodException e) {
            throw RestoException.wrap(e).format("Cannot find default constructor for %s", actualClass);
        }
        this.reader = reader;
    }

    public Collection<T> read(Element elem, Collection<T> prevVal, EntityResolver entityResolver) {
        Collection<T> arr = prevVal;
        if (arr == null) {
            arr = newCollection();
        }
        // The item reader always gets a null previous value, so every tag produces a fresh item.
        arr.add(reader.read(elem, null, entityResolver));
        return arr;
    }

    @Override
    public Collection<T> read(String textContent) {
        throw new UnsupportedOperationException();
    }

    private Collection<T> newCollection() {
        try {
            // Reflective failures, such as an abstract class or a constructor that throws, are
            // wrapped with the constructor named in the message.
            return constructor.newInstance();
        } catch (Exception e) {
            throw RestoException.wrap(e).format("Cannot instaniate collection with constructor: %s", constructor);
        }
    }

    @Override
    public Collection<T> createDefaultValue() {
        return newCollection();
    }

    @Override
    public boolean acceptDuplicateTags() {
        return true;
    }

    @Override
    public boolean alwaysInit() {
        return true;
    }
}
