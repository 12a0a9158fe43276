package resto.transfer.csv.export;

import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

import resto.db.EntityManager;
import resto.transfer.csv.Field;

/**
 * An export of entities into rows of a format, one row for each exportable item of an entity
 * (the entity itself, or its parts).
 *
 * @param <T> the type of the exported entities
 * @param <I> the type of the items written as rows
 * @param <A> the assistant that the fields of the format are given
 */
public abstract class AbstractExporter<T, I, A> {

    @NotNull
    private final Class<T> entityClass;
    @NotNull
    private final Collection<? extends FieldExporter<I, A>> format;
    @NotNull
    private final String defaultFileName;
    @NotNull
    private final EntityManager entityManager;

    /** The parameters of the request that asked for the export. */
    protected final Map<String, String> requestParams = Maps.newHashMap();

    protected AbstractExporter(@NotNull Class<T> entityClass, @NotNull Collection<? extends FieldExporter<I, A>> format,
                               @NotNull String title, @NotNull String description, @NonNls @NotNull String defaultFileName,
                               @NotNull EntityManager entityManager) {
        this.entityClass = entityClass;
        this.format = format;
        this.defaultFileName = defaultFileName;
        this.entityManager = entityManager;
    }

    /** The entities to export. */
    protected abstract Collection<T> getAllEntities();

    /** The items of the entity that are written as rows. */
    protected abstract Collection<I> getExportableItems(@NotNull T entity);

    /** The assistant handed to the fields of the format. */
    protected abstract A getAssistant();

    /**
     * Writes the fields of the format, then a row for each exportable item of each entity.
     */
    public void exportAll(@NotNull DataPresenter presenter) {
        // The fields are set before any row, so the presenter knows the columns in advance.
        presenter.setFields(format);
        // A single assistant serves the whole export.
        A assistant = getAssistant();
        for (T entity : getAllEntities()) {
            // An entity without exportable items writes no row; one with several items writes one
            // row each.
            for (I item : getExportableItems(entity)) {
                // A LinkedHashMap keeps the values in the order of the format, matching the
                // columns passed to setFields.
                Map<Field, String> row = new LinkedHashMap<>();
                for (FieldExporter<I, A> field : format) {
                    row.put(field, field.getValue(item, assistant));
                }
                presenter.write(row);
            }
        }
    }

    /** Keeps the parameters of the request that asked for the export. */
    public void putRequestParams(@NotNull Map<String, String> params) {
        // Parameters accumulate: a repeated key overwrites the earlier value, and nothing is ever
        // removed.
        requestParams.putAll(params);
    }

    @NotNull
    public Class<T> getEntityClass() {
        return entityClass;
    }

    @NotNull
    public String getDefaultFileName() {
        return defaultFileName;
    }

    @NotNull
    protected EntityManager getEntityManager() {
        return entityManager;
    }
}
