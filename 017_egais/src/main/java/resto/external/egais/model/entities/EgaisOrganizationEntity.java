/*
 * Persists one EGAIS organization as a cached Hibernate entity, keyed by its registration number
 * clientRegId and named by fullName. Card data arrives in up to two versions, orgInfoV1 and
 * orgInfoV2, each with its own update time. Alongside them it keeps the version string versionWb,
 * an address list, license print text and last-change info. Every setter wraps its assignment in
 * updating() and update() from CachedEntity, in that order, while Hibernate fills the fields
 * directly on load. validate() requires at least one card version, and every version present must
 * carry the entity's own registration number.
 */
package resto.external.egais.model.entities;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.caller.OperationInfo;
import resto.db.CachedEntity;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.TableIndex;
import resto.db.TableIndexes;
import resto.db.loaders.CachingHibernateEntityLoader;
import resto.external.egais.model.EgaisAddress;
import resto.external.egais.model.EgaisOrganizationInfo;
import resto.utils.DateUtils;
import resto.utils.Named;
import resto.validate.Validatable;
import resto.validate.ValidationInfo;

/**
 * 
 * Описатель организации ЕГАИС.
 * 
 */
@Entity
@AccessType("field")
@RootCachedEntity(loader = CachingHibernateEntityLoader.class)
@TableIndexes(
    {
        // The unique index allows only one row per registration number, so setting clientRegId to
        // a value another row already holds conflicts with this index in the database.
        @TableIndex(columnNames = "clientRegId", postgresColumnNames = "clientRegId", unique = true)
    })
public class EgaisOrganizationEntity extends CachedEntity implements Named, Validatable {
  
  // A plain flag stored in the row; setDeleted changes it, and nothing in this class filters by
  // it.
  @NotNull
  private boolean deleted;
  
  /** Регистрационный номер */
  @NotNull
  @Column(length = 64)
  @org.jetbrains.annotations.NotNull
  private String clientRegId;
  
  /** Полное наименование */  
  @NotNull  
  @org.jetbrains.annotations.NotNull
  private String fullName;
  
  /** Статус организации */
  @DefaultNull
  @Nullable
  private String orgState;
  
  /** Время последнего обновления версии ВБ организации */
  @DefaultNull
  @Nullable
  private Date dateUpdatedVersionWb;
  
  /** Версия ВБ организации */
  @DefaultNull
  @Nullable
  private String versionWb;
  
  /** Время последнего обновления версии 1 информации о карточке организации */
  @DefaultNull
  @Nullable
  private Date dateUpdatedOrgInfoV1;

  /** Информация о карточке организации по версии 1 */
  @DefaultNull
  @Type(type = "resto.db.hibernate.type.XMLSerializableType", parameters = {
      @Parameter(name = "className", value = "EgaisOrganizationEntity"), 
      @Parameter(name = "fieldName", value = "orgInfoV1"), })
  @Nullable
  private EgaisOrganizationInfo orgInfoV1;

  /** Время последнего обновления версии 2 информации о карточке организации */
  @DefaultNull
  @Nullable
  private Date dateUpdatedOrgInfoV2;

  /** Информация о карточке организации по версии 2 */
  @DefaultNull
  @Type(type = "resto.db.hibernate.type.XMLSerializableType", parameters = {
      @Parameter(name = "className", value = "EgaisOrganizationEntity"), 
      @Parameter(name = "fieldName", value = "orgInfoV2"), })
  @Nullable
  private EgaisOrganizationInfo orgInfoV2;
  
  /** Список адресов организации */
  @DefaultNull
  @Type(type = "resto.db.hibernate.type.XMLSerializableType", parameters = {
      @Parameter(name = "className", value = "EgaisOrganizationEntity"), 
      @Parameter(name = "fieldName", value = "flAddressList"), })
  @Nullable
  private List<EgaisAddress> flAddressList;
  
  /** Текст номера лицензии для печати */
  @DefaultNull
  @Nullable
  private String licenseNumberPrintText;
  
  /** Информация о последнем изменении */
  @DefaultNull  
  @Nullable
  private OperationInfo modified;
    
  // No-argument constructor for Hibernate, which with field access writes each column straight
  // into the fields; the required strings stay null only until that load finishes.
  protected EgaisOrganizationEntity() {
    clientRegId = null;
    fullName = null;
    versionWb = null;
  }  

  // Sets only the identifier and the two required strings; every card, date and list field starts
  // null, so validate() reports a missing card until setOrgInfoV1 or setOrgInfoV2 is called.
  public EgaisOrganizationEntity(final @org.jetbrains.annotations.NotNull Guid id,
      final @org.jetbrains.annotations.NotNull String clientRegId,
      final @org.jetbrains.annotations.NotNull String fullName) {
    super(id);
    this.clientRegId = clientRegId;
    this.fullName = fullName;
  }
  
  // Always reports zero, whatever the entity holds.
  public int getItemsCount() {
    return 0;
  }

  // Satisfies Named by returning the full name, so the display name changes only through
  // setFullName.
  public String getName() {
    return getFullName();
  }  
  
  // Adds errors to info rather than throwing, and runs every check, so one call can report several
  // problems.
  public void validate(final @org.jetbrains.annotations.NotNull ValidationInfo info) {
    if (orgInfoV1 == null && orgInfoV2 == null)
      info.error("empty organization info is not allowed");
    // Objects.equals treats two nulls as equal, so a card without a registration number passes
    // only while clientRegId is also null. Example: clientRegId "R1" with orgInfoV1 holding "R2"
    // yields "'R1' requested, but 'R2' found in orgInfoV1".
    if (orgInfoV1 != null && !Objects.equals(orgInfoV1.getClientRegId(), clientRegId))
      info.error(String.format(
          "clientRegId is not consistent: '%s' requested, but '%s' found in orgInfoV1",
          clientRegId, orgInfoV1.getClientRegId()));
    // Same check on the second card, run independently: if both cards disagree with clientRegId,
    // two separate errors are reported.
    if (orgInfoV2 != null && !Objects.equals(orgInfoV2.getClientRegId(), clientRegId))
      info.error(String.format(
          "clientRegId is not consistent: '%s' requested, but '%s' found in orgInfoV2",
          clientRegId, orgInfoV2.getClientRegId()));
  }

  public boolean isDeleted() {
    return deleted;
  }

  // Each setter here calls updating() before the assignment and update() after it, even when the
  // new value equals the old one.
  public void setDeleted(boolean deleted) {
    this.updating();
    this.deleted = deleted;
    this.update();
  }

  public @org.jetbrains.annotations.NotNull String getClientRegId() {
    return clientRegId;
  }
  
  public void setClientRegId(@org.jetbrains.annotations.NotNull String clientRegId) {
    this.updating();
    this.clientRegId = clientRegId;
    this.update();
  }
  
  public @org.jetbrains.annotations.NotNull String getFullName() {
    return fullName;
  }

  public void setFullName(@org.jetbrains.annotations.NotNull String fullName) {
    this.updating();
    this.fullName = fullName;
    this.update();
  }

  public @Nullable String getOrgState() {
    return orgState;
  }

  public void setOrgState(@Nullable String orgState) {
    this.updating();
    this.orgState = orgState;
    this.update();
  }

  public @Nullable Date getDateUpdatedVersionWb() {
    return dateUpdatedVersionWb;
  }

  public void setDateUpdatedVersionWb(@Nullable Date dateUpdatedVersionWb) {
    this.updating();
    // Incoming dates pass through DateUtils.copyDate before being stored, unlike the other fields;
    // the getter returns the stored object itself.
    this.dateUpdatedVersionWb = DateUtils.copyDate(dateUpdatedVersionWb);
    this.update();
  }
  
  public @Nullable String getVersionWb() {
    return versionWb;
  }

  public void setVersionWb(@Nullable String versionWb) {
    this.updating();
    this.versionWb = versionWb;
    this.update();
  }
  
  public @Nullable Date getDateUpdatedOrgInfoV1() {
    return dateUpdatedOrgInfoV1;
  }

  public void setDateUpdatedOrgInfoV1(@Nullable Date dateUpdatedOrgInfoV1) {
    this.updating();
    this.dateUpdatedOrgInfoV1 = DateUtils.copyDate(dateUpdatedOrgInfoV1);
    this.update();
  }
    
  public @Nullable EgaisOrganizationInfo getOrgInfoV1() {
    return orgInfoV1;
  }

  public void setOrgInfoV1(@Nullable EgaisOrganizationInfo orgInfoV1) {
    this.updating();
    this.orgInfoV1 = orgInfoV1;
    this.update();
  }
  
  public @Nullable Date getDateUpdatedOrgInfoV2() {
    return dateUpdatedOrgInfoV2;
  }

  public void setDateUpdatedOrgInfoV2(@Nullable Date dateUpdatedOrgInfoV2) {
    this.updating();
    this.dateUpdatedOrgInfoV2 = DateUtils.copyDate(dateUpdatedOrgInfoV2);
    this.update();
  }

  public @Nullable EgaisOrganizationInfo getOrgInfoV2() {
    return orgInfoV2;
  }

  public void setOrgInfoV2(@Nullable EgaisOrganizationInfo orgInfoV2) {
    this.updating();
    this.orgInfoV2 = orgInfoV2;
    this.update();
  }

  public @Nullable List<EgaisAddress> getFlAddressList() {
    return flAddressList;
  }

  // Like the other setters, this one wraps the change in updating() and update(), so replacing the
  // address list is announced the way the other field changes are.
  public void setFlAddressList(@Nullable List<EgaisAddress> flAddressList) {
    this.updating();
    this.flAddressList = flAddressList;
    this.update();
  }

  public @Nullable String getLicenseNumberPrintText() {
    return licenseNumberPrintText;
  }

  public void setLicenseNumberPrintText(@Nullable String licenseNumberPrintText) {
    this.updating();
    this.licenseNumberPrintText = licenseNumberPrintText;
    this.update();
  }
  
  public @Nullable OperationInfo getModified() {
    return modified;
  }

  public void setModified(@Nullable OperationInfo modified) {
    this.updating();
    this.modified = modified;
    this.update();
  }
  
  // Example: for clientRegId "R1", fullName "Shop" and no versionWb, the text ends in {R1 'Shop',
  // null}, since %s prints a null reference as null.
  @Override
  protected String toStringOverride() {
    return String.format("%s {%s '%s', %s}", super.toStringOverride(), getClientRegId(),
        getFullName(), getVersionWb());
  }
}
