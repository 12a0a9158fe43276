/*
 * Base class for EGAIS query documents, which add an API version and a string parameter map to an
 * internal document. Parameters are copied into a new TreeMap both in the constructor and in
 * setParameters, so they are kept sorted by key and later changes to the caller's map do not reach
 * the entity. The version is persisted as its constant name and the map is serialized as XML.
 * Subclasses supply formatFullCaption.
 */
package resto.external.egais.model.entities;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.persistence.Column;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.chain.corporation.DepartmentEntity;
import resto.db.Guid;
import resto.external.egais.model.EgaisAbstractDocumentItem;
import resto.external.egais.model.EgaisAbstractInternalDocument;
import resto.external.egais.model.EgaisApiVersion;
import resto.external.egais.model.EgaisInternalDocumentStatus;

@MappedSuperclass
@AccessType("field")
public abstract class EgaisAbstractQuery<TItem extends EgaisAbstractDocumentItem> extends EgaisAbstractInternalDocument<TItem> {
    /**
     * Column length is capped by EgaisApiVersion.MAX_LENGTH, so every constant name must fit
     * within it.
     */
    @NotNull @Column(length = EgaisApiVersion.MAX_LENGTH) @Enumerated(EnumType.STRING)
    private EgaisApiVersion versionQuery;

    /**
     * Declared as TreeMap so its keys stay sorted; stored as XML through the custom type, whose
     * parameters name this class and field.
     */
    @NotNull
    @Type(type = "resto.db.hibernate.type.XMLSerializableType", parameters = {
        @Parameter(name = "className", value = "EgaisAbstractQuery"),
        @Parameter(name = "fieldName", value = "parameters")
    })
    private TreeMap<String, String> parameters;

    protected EgaisAbstractQuery() {
    }

    protected EgaisAbstractQuery(@org.jetbrains.annotations.NotNull Guid id,
                                 @org.jetbrains.annotations.NotNull EgaisInternalDocumentStatus status, boolean isAutomatic,
                                 @org.jetbrains.annotations.NotNull String sourceRarId, @Nullable DepartmentEntity department,
                                 @org.jetbrains.annotations.NotNull EgaisApiVersion versionQuery,
                                 @org.jetbrains.annotations.NotNull Map<String, String> parameters) {
        // Status and source RAR id are handed to the internal document base rather than kept here.
        super(id, isAutomatic, department, status, sourceRarId);
        this.versionQuery = versionQuery;
        // After the copy, a map given as {b=2, a=1} is held and iterated as {a=1, b=2}; a null map
        // makes the TreeMap constructor throw NullPointerException.
        this.parameters = new TreeMap<String, String>(parameters);
    }

    /**
     * Получить полное имя запроса
     */
    @org.jetbrains.annotations.NotNull
    public abstract String formatFullCaption();

    @org.jetbrains.annotations.NotNull
    @Override
    public List<Enum<?>> getStatusesUntyped() {
        // A query has exactly one status, the internal document status, returned as a one-element
        // list.
        return Collections.<Enum<?>>singletonList(getStatus());
    }

    @org.jetbrains.annotations.NotNull
    public EgaisApiVersion getVersionQuery() {
        return versionQuery;
    }

    public void setVersionQuery(@org.jetbrains.annotations.NotNull EgaisApiVersion versionQuery) {
        updating();
        this.versionQuery = versionQuery;
        update();
    }

    @org.jetbrains.annotations.NotNull
    public SortedMap<String, String> getParameters() {
        return parameters;
    }

    /**
     * Установка параметров запроса
     *
     * @param parameters параметры
     */
    public void setParameters(@org.jetbrains.annotations.NotNull Map<String, String> parameters) {
        // The copy replaces the whole map, so keys absent from the new map are dropped rather than
        // merged.
        updating();
        this.parameters = new TreeMap<String, String>(parameters);
        update();
    }
}
