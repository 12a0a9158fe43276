/*
 * Collects persisted entities from repeated tags into an EntityList. Each call reads one entity
 * with the wrapped reader, always passing a null previous value, and appends it to the list given
 * as prevVal.
 */
package resto.xml;

import org.w3c.dom.Element;

import resto.RestoException;
import resto.db.EntityList;
import resto.db.PersistedEntity;

class EntityListTagReader<T extends PersistedEntity> implements TagReader<EntityList<T>> {

    private TagReader<T> reader;
    private Class<? extends EntityList<T>> cls;

    public EntityListTagReader(Class<? extends EntityList<T>> cls, TagReader<T> reader) {
        this.cls = cls;
        this.reader = reader;
    }

    public EntityList<T> read(Element elem, EntityList<T> prevVal, EntityResolver entityResolver) {
        EntityList<T> arr = prevVal;
        if ( arr == null ) {
            // With no list passed in, a plain EntityList is created here, whereas
            // createDefaultValue instantiates the configured class.
            arr = new EntityList<>();
        }
        T entity = reader.read(elem, null, entityResolver);
        arr.add(entity);
        return arr;
    }

    @Override
    public EntityList<T> read(String textContent) {
        throw new UnsupportedOperationException();
    }

    @Override
    public EntityList<T> createDefaultValue() {
        try {
            // Class.newInstance needs an accessible no-argument constructor. Any failure,
            // including a checked exception from that constructor, goes through
            // RestoException.rethrow.
            return cls.newInstance();
        } catch (Exception e) {
            throw RestoException.rethrow(e);
        }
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
