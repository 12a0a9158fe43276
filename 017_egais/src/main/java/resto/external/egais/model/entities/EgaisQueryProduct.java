/*
 * Internal EGAIS document that asks EGAIS for product information, keyed by a sorted map of query
 * parameters. Status, sender id, department, API version and parameters all go to
 * EgaisAbstractQuery. This class adds only its type, its caption and empty reprocessing hooks. The
 * table has a clustered index on dateIncoming.
 */
package resto.external.egais.model.entities;

import java.util.SortedMap;

import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.documents.DocumentType;
import resto.chain.corporation.DepartmentEntity;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.TableIndex;
import resto.db.TableIndexes;
import resto.db.loaders.CachingHibernateEntityLoader;
import resto.external.egais.EgaisDocumentTypes;
import resto.external.egais.model.EgaisApiVersion;
import resto.external.egais.model.EgaisInternalDocumentStatus;
import resto.localization.LocalizationUtil;

/**
 *              Внутренний документ
 * Запрос информации об алкогольной продукции в ЕГАИС
 */
@Entity
@AccessType("field")
@RootCachedEntity(loader = CachingHibernateEntityLoader.class)
@TableIndexes({@TableIndex(columnNames = "dateIncoming", clustered = true)})
public class EgaisQueryProduct extends EgaisAbstractQuery<EgaisQueryProductItem> {

    // No-argument constructor that Hibernate uses to build the entity when loading.
    protected EgaisQueryProduct() {
    }

    // All arguments pass unchanged to the parent, whose parameter names are the same. Only the
    // department may be null.
    public EgaisQueryProduct(@NotNull Guid id,
                             @NotNull EgaisInternalDocumentStatus status,
                             boolean isAutomatic,
                             @NotNull String sourceRarId,
                             @Nullable DepartmentEntity department,
                             @NotNull EgaisApiVersion versionQuery,
                             @NotNull SortedMap<String, String> parameters) {
        super(id, status, isAutomatic, sourceRarId, department, versionQuery, parameters);
    }

    // Returns the EgaisDocumentTypes constant. The caption below uses the DocumentType constant of
    // the same name, which is a different enum.
    @NotNull
    @Override
    public EgaisDocumentTypes getType() {
        return EgaisDocumentTypes.EGAIS_QUERY_PRODUCT;
    }

    @NotNull
    @Override
    public String formatFullCaption() {
        // The caption is the localized document name, a space and the map's string form. With a
        // TreeMap, parameters {b=2, a=1} print as "<name> {a=1, b=2}", so the key order is stable.
        return String.format("%s %s", LocalizationUtil.getEnumName(DocumentType.EGAIS_QUERY_PRODUCT), getParameters());
    }

    // A product query has no local data or marks to rebuild.
    @Override
    public void reprocessLocal() {
    }

    @Override
    public void reprocessMarks() {
    }
}
