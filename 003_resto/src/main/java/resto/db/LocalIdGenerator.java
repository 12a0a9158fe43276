/*
 * Hands out increasing integer local ids to persisted entities and keeps an index from local id,
 * with modification date, to entities. assignLocalId either raises the counter to an id the entity
 * already has or gives the entity the next value. New ids therefore stay above every id seen so
 * far. Nothing here adds to the index; getLocalidToEntity exposes it, and the lookup methods read
 * from it.
 */
package resto.db;

import java.util.Collection;
import java.util.Date;

import org.jetbrains.annotations.Nullable;

import resto.index.DefaultIndexedView;
import resto.index.IndexHashingStrategy;
import resto.utils.Exceptions;
import resto.utils.collect.CollectionsUtil;

public final class LocalIdGenerator<T extends PersistedEntity> {
	private final DefaultIndexedView<T, Integer, Date, Guid> localidToEntity =
			DefaultIndexedView.createIndexedView(
					"LocalIdGenerator_localId_dateModified",
					PersistedEntity.FUNCTION_LOCAL_ID, PersistedEntity.FUNCTION_MODIFIED, IndexHashingStrategy.EQUALITY_NOTNULL);

	public LocalIdGenerator() {
		// Because nextValue pre-increments, a counter starting at 1 makes the first generated id
		// 2.
		this(1);
	}
	public LocalIdGenerator(int counter) {
		this.counter = counter;
	}

	public int getMaxValue() {
		return counter;
	}

	public void assignLocalId(T entity) {
		// -1 marks an entity without a local id yet
		if (entity.getLocalId() != -1) {
			int localid = entity.getLocalId();
			// Example: with the counter at 5, an entity arriving with id 9 sets the counter to 9,
			// so the next new id is 10.
			if (localid > counter) counter = localid;
		} else {
			int localid = nextValue();
			entity.setLocalIdInternal(localid);
		}
	}

	private int nextValue() {
		// The check comes before the increment, so the counter never wraps to a negative value.
		if (counter == Integer.MAX_VALUE) {
			throw Exceptions.illegalState("Counter reached max value: %d", counter);
		}
		return ++counter;
	}

	private int counter;

	public DefaultIndexedView<T, Integer, Date, Guid> getLocalidToEntity() {
		return localidToEntity;
	}

	@Nullable
	public T getEntityByLocalId(Integer localId) {
		// Several entities may share a local id; this returns the first one the index yields, or
		// null when there is none.
		Collection<T> all = localidToEntity.getAll(localId);
		return CollectionsUtil.firstOrNull(all);
	}

	public Collection<T> getAllEntitiesByLocalId(Integer localId) {
		return localidToEntity.getAll(localId);
	}
}
