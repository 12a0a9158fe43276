/*
 * Base for importers that receive ByValue-wrapped entities and an element type name. importData
 * resolves that name to a class and hands both to the subclass's importEntities. Subclasses report
 * each created, updated, deleted or failed entity through fireImportEntityIfNeeded, which emits a
 * user event unless fireImportMessages is off. The short overload derives the entity type and
 * display name from elementType, mapping the simple class name through a table shared by all
 * importers and loaded once from the service locator.
 */
package resto.transfer;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.hibernate.validator.NotNull;

import resto.core.RestoServiceLocator;
import resto.db.ByValue;
import resto.db.DataClass;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.metadata.ClassResolver;
import resto.event.BackEvents;
import resto.event.UserEventBuilder;

/**
 * Класс для импорта сущностей.
 *
 * @param <TEntity> тип импортируемых сущностей.
 */
@DataClass
public abstract class EntityImporter<TEntity extends PersistedEntity> {
    @SuppressWarnings("NullableProblems")
    private String transferType;

    @SuppressWarnings("NullableProblems")
    private String transferTypeName;

    /**
     * Defaults to true; when false, no import events are fired.
     */
    private boolean fireImportMessages = true;

    @SuppressWarnings("NullableProblems")
    private String elementType;

    @NotNull
    private final ArrayList<ByValue<TEntity>> entitiesToImport = Lists.newArrayList();

    /**
     * Loaded lazily and shared by all importers; it is read and written only inside the
     * synchronized getClassNameMapping.
     */
    private static Map<String, String> classNameMapping = null;

    /**
     * elementType must name a class the resolver knows. The cast to Class<TEntity> is unchecked,
     * and the flag is passed to importEntities unchanged.
     */
    public void importData(boolean markNotImportedAsDeleted) throws Exception {
        final ClassResolver resolver = RestoServiceLocator.get(ClassResolver.class);
        //noinspection unchecked
        importEntities((Class<TEntity>) resolver.forName(elementType), entitiesToImport, markNotImportedAsDeleted);
    }

    protected abstract void importEntities(Class<TEntity> entityClass, List<ByValue<TEntity>> entities,
                                           boolean markNotImportedAsDeleted);

    /**
     * Добавление в ленту событий сообщения об импорте сущности.
     */
    protected void fireImportEntityIfNeeded(ImportActionType importActionType,
                                            String importTypeName,
                                            String entityType,
                                            String entityTypeName,
                                            Guid entityId,
                                            String entityName) {
        if (fireImportMessages) {
            // A constant without a case below leaves action empty, and the event is still fired
            // with that empty name. A null importActionType throws NullPointerException at the
            // switch.
            String action = "";

            switch (importActionType) {
                case ENTITY_CREATED:
                    action = "entityCreated";
                    break;
                case ENTITY_UPDATED:
                    action = "entityUpdated";
                    break;
                case ENTITY_DELETED:
                    action = "entityDeleted";
                    break;
                case ENTITY_IMPORT_FAILED:
                    action = "entityImportFailed";
                    break;
            }

            final UserEventBuilder builder = new UserEventBuilder(action);
            builder.setAttribute("entityName", entityName);
            builder.setAttribute("importTypeName", importTypeName);
            builder.setAttribute("entityType", entityType);
            builder.setAttribute("entityTypeName", entityTypeName);
            builder.setAttribute("entityId", entityId);

            BackEvents.fireEvent(builder.getEvent());
        }
    }

    /**
     * Добавление в ленту событий сообщения об импорте сущности.
     */
    protected void fireImportEntityIfNeeded(ImportActionType importActionType,
                                            Guid entityId,
                                            String entityName) {
        final ClassResolver resolver = RestoServiceLocator.get(ClassResolver.class);
        // The simple name of the resolved class, for example "Product" for
        // resto.back.store.Product.
        final String simpleName = resolver.forName(elementType).getSimpleName();
        final Map<String, String> mapping = getClassNameMapping();
        // Falls back to the simple name itself when the table has no entry for it.
        final String className = mapping.containsKey(simpleName) ?
                mapping.get(simpleName) : simpleName;
        fireImportEntityIfNeeded(importActionType,
                                 transferTypeName,
                                 simpleName,
                                 className,
                                 entityId,
                                 entityName);
    }

    /**
     * The map is wrapped read-only on first use. Because unmodifiableMap is a view, later changes
     * to the map returned by the locator still show through it.
     */
    private synchronized static Map<String, String> getClassNameMapping() {
        if(classNameMapping == null) {
            final Map<String, String> mappingMap =
                    RestoServiceLocator.getInstance().getService(Map.class, "classNameMapping");
            classNameMapping = Collections.unmodifiableMap(mappingMap);
        }
        return classNameMapping;
    }
}
