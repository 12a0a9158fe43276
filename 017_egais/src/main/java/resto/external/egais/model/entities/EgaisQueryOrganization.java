/*
 * Internal EGAIS document that asks for information about organizations, with one
 * EgaisQueryOrganizationItem for each organization in the answer. The query kind is kept in this
 * class, while status, automatic flag, source FSRAR id, department, API version and the sorted
 * parameter map go to EgaisAbstractQuery. The caption shown to users joins the localized document
 * type name with the string form of getParameters(). The entity is cached and its table has a
 * clustered index on dateIncoming.
 */
package resto.external.egais.model.entities;

import java.util.SortedMap;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

import org.hibernate.annotations.AccessType;
import org.hibernate.validator.NotNull;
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
 * Запрос информации об организациях в ЕГАИС
 */
@Entity
@AccessType("field")
@RootCachedEntity(loader = CachingHibernateEntityLoader.class)
@TableIndexes({@TableIndex(columnNames = "dateIncoming", clustered = true)})
public class EgaisQueryOrganization extends EgaisAbstractQuery<EgaisQueryOrganizationItem> {

    // Stored as the constant's name in a column sized by MAX_LENGTH, which is 20. The longest
    // current name, SET_TTN_VERSION, has 15 characters, so a new constant must stay within the
    // limit.
    @NotNull
    @Column(length = EgaisQueryOrganizationType.MAX_LENGTH)
    @Enumerated(EnumType.STRING)
    @org.jetbrains.annotations.NotNull
    private EgaisQueryOrganizationType queryOrganizationType;

    // Used only by Hibernate, which then sets the type field directly under field access.
    protected EgaisQueryOrganization() {
        queryOrganizationType = null;
    }

    public EgaisQueryOrganization(@org.jetbrains.annotations.NotNull Guid id,
                                  @org.jetbrains.annotations.NotNull EgaisQueryOrganizationType queryOrganizationType,
                                  @org.jetbrains.annotations.NotNull EgaisInternalDocumentStatus status,
                                  boolean isAutomatic,
                                  @org.jetbrains.annotations.NotNull String sourceRarId,
                                  @Nullable DepartmentEntity department,
                                  @org.jetbrains.annotations.NotNull EgaisApiVersion versionQuery,
                                  @org.jetbrains.annotations.NotNull SortedMap<String, String> parameters) {
        // The base takes status before the automatic flag, which is a different order from this
        // constructor's parameters, so a new argument must be placed with care.
        super(id, status, isAutomatic, sourceRarId, department, versionQuery, parameters);
        this.queryOrganizationType = queryOrganizationType;
    }

    @org.jetbrains.annotations.NotNull
    @Override
    public EgaisDocumentTypes getType() {
        // The type constant is fixed, whichever query kind the document holds.
        return EgaisDocumentTypes.EGAIS_QUERY_ORGANIZATION;
    }

    @org.jetbrains.annotations.NotNull
    @Override
    public String formatFullCaption() {
        // The result is the localized name, one space, then whatever %s makes of getParameters().
        return String.format("%s %s",
                LocalizationUtil.getEnumName(DocumentType.EGAIS_QUERY_ORGANIZATION),
                getParameters());
    }

    // The empty bodies of both reprocess hooks leave this document unchanged.
    @Override
    public void reprocessLocal() {
    }

    @Override
    public void reprocessMarks() {
    }

    @org.jetbrains.annotations.NotNull
    public EgaisQueryOrganizationType getQueryOrganizationType() {
        // Returns the kind read from the column, or the kind given to the constructor.
        return queryOrganizationType;
    }

    public void setQueryOrganizationType(@org.jetbrains.annotations.NotNull EgaisQueryOrganizationType queryOrganizationType) {
        this.queryOrganizationType = queryOrganizationType;
    }
}
