/*
 * Represents an EGAIS query by form A registration number as a cached Hibernate entity. It is
 * built on EgaisAbstractQuery, with EgaisQueryFormAItem as its item type. The constructor hands
 * the shared query state to the superclass and keeps only aRegId itself. What it adds is a fixed
 * document type, a caption built from aRegId, and reprocessing hooks that do nothing.
 */
package resto.external.egais.model.entities;

import java.util.TreeMap;

import javax.persistence.Entity;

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
 * 
 * Запрос по форме A
 * 
 */
@Entity
@AccessType("field")
@RootCachedEntity(loader = CachingHibernateEntityLoader.class)
@TableIndexes({
    // The clustered index orders stored rows by the dateIncoming column.
    @TableIndex(columnNames = "dateIncoming", clustered = true)
})
public class EgaisQueryFormA extends EgaisAbstractQuery<EgaisQueryFormAItem> {
    
  /** Регистрационный номер формы A, по которому выполняется запрос */
  @NotNull
  @org.jetbrains.annotations.NotNull
  private String aRegId;
  
  protected EgaisQueryFormA() {
    aRegId = null;
  }

  public EgaisQueryFormA(final @org.jetbrains.annotations.NotNull Guid id,
      final @org.jetbrains.annotations.NotNull EgaisInternalDocumentStatus status,
      final boolean isAutomatic, final @org.jetbrains.annotations.NotNull String sourceRarId,
      final @Nullable DepartmentEntity department,
      final @org.jetbrains.annotations.NotNull EgaisApiVersion versionQuery,
      final @org.jetbrains.annotations.NotNull String aRegId) {
    // A fresh empty TreeMap is passed as the superclass's last argument, so a new query starts
    // with nothing in it.
    super(id, status, isAutomatic, sourceRarId, department, versionQuery,
        new TreeMap());
    this.aRegId = aRegId;
  }
  
  @Override
  public @org.jetbrains.annotations.NotNull EgaisDocumentTypes getType() {
    return EgaisDocumentTypes.EGAIS_QUERY_FORM_A;
  }

  // No local reprocessing applies to this query type, so the override does nothing; reprocessMarks
  // below is empty for the same reason.
  @Override
  public void reprocessLocal() {
    // nothing to do
  }

  @Override
  public void reprocessMarks() {
    // nothing to do    
  }

  @Override
  public @org.jetbrains.annotations.NotNull String formatFullCaption() {
    // The caption is the localized name of DocumentType.EGAIS_QUERY_FORM_A, a space, then aRegId.
    return String.format("%s %s", LocalizationUtil.getEnumName(DocumentType.EGAIS_QUERY_FORM_A), getaRegId());    
  }

  public @org.jetbrains.annotations.NotNull String getaRegId() {
    return aRegId;
  }

  public void setaRegId(@org.jetbrains.annotations.NotNull String aRegId) {
    this.aRegId = aRegId;
  }
}
