/*
 * Persists one EGAIS product as a cached Hibernate entity, keyed by its alcohol code alcCode and
 * named by fullName. Product data comes in up to two versions, productInfoV1 and productInfoV2,
 * each with its own update time. It also holds an optional minimum retail price and last-change
 * info. Each setter brackets its assignment with updating() and update() from CachedEntity.
 * validate() requires at least one version, and every version present must carry the entity's
 * alcCode.
 */
package resto.external.egais.model.entities;

import java.math.BigDecimal;
import java.util.Date;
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
import resto.external.egais.model.EgaisProductInfo;
import resto.utils.DateUtils;
import resto.utils.Named;
import resto.validate.Validatable;
import resto.validate.ValidationInfo;

/**
 * 
 * Описатель продукта ЕГАИС.
 * 
 */
@Entity
@AccessType("field")
@RootCachedEntity(loader = CachingHibernateEntityLoader.class)
@TableIndexes(
    {
        // alcCode is unique across rows, so a setAlcCode that repeats another row's code clashes
        // with this index.
        @TableIndex(columnNames = "alcCode", postgresColumnNames = "alcCode", unique = true)
    })
public class EgaisProductEntity extends CachedEntity implements Named, Validatable {
  
  @NotNull
  private boolean deleted;
  
  /** Алкогольный код продукта */
  @NotNull
  @Column(length = 64)
  @org.jetbrains.annotations.NotNull
  private String alcCode;
  
  /** Полное наименование */
  @NotNull
  @org.jetbrains.annotations.NotNull
  private String fullName;

  /** Время последнего обновления версии 1 информации о продукте */
  @DefaultNull
  @Nullable
  private Date dateUpdatedProductInfoV1;

  /** Информация о продукте по версии 1 */
  @DefaultNull
  @Type(type = "resto.db.hibernate.type.XMLSerializableType", parameters = {
      @Parameter(name = "className", value = "EgaisProductEntity"), 
      @Parameter(name = "fieldName", value = "productInfoV1"), })
  @Nullable
  private EgaisProductInfo productInfoV1;
  
  /** Время последнего обновления версии 2 информации о продукте */
  @DefaultNull
  @Nullable
  private Date dateUpdatedProductInfoV2;

  /** Информация о продукте по версии 2 */
  @DefaultNull
  @Type(type = "resto.db.hibernate.type.XMLSerializableType", parameters = {
      @Parameter(name = "className", value = "EgaisProductEntity"), 
      @Parameter(name = "fieldName", value = "productInfoV2"), })
  @Nullable
  private EgaisProductInfo productInfoV2;
  
  /** Минимальная розничная цена продукта */
  @DefaultNull
  @Nullable
  private BigDecimal minimumRetailPrice;
  
  /** Информация о последнем изменении */
  @DefaultNull  
  @Nullable
  private OperationInfo modified;
  
  // Hibernate's no-argument constructor; with field access the columns are written straight into
  // the fields, so the nulls set here are replaced on load.
  protected EgaisProductEntity() {
    alcCode = null;
    fullName = null;
  }
  
  // Only the id, alcCode and fullName are set; both product-info versions start null, so
  // validate() reports an error until one is supplied.
  public EgaisProductEntity(final @org.jetbrains.annotations.NotNull Guid id,
      final @org.jetbrains.annotations.NotNull String alcCode,
      final @org.jetbrains.annotations.NotNull String fullName) {
    super(id);
    this.alcCode = alcCode;
    this.fullName = fullName;
  }

  public int getItemsCount() {
    return 0;
  }
  
  public String getName() {
    return getFullName();
  }  
  
  // Collects errors in info instead of throwing. Example: alcCode "A1", productInfoV1 null and
  // productInfoV2 holding "A2" passes the first two checks and reports only the productInfoV2
  // mismatch.
  public void validate(@org.jetbrains.annotations.NotNull final ValidationInfo info) {
    if (productInfoV1 == null && productInfoV2 == null)
      info.error("empty product info is not allowed");
    // Objects.equals is null-safe, so a version without an alcohol code matches only an entity
    // whose alcCode is also null.
    if (productInfoV1 != null && !Objects.equals(productInfoV1.getAlcCode(), alcCode))
      info.error(String.format("alcCode is not consistent: '%s' requested, but '%s' found in productInfoV1", 
          alcCode, productInfoV1.getAlcCode()));
    if (productInfoV2 != null && !Objects.equals(productInfoV2.getAlcCode(), alcCode))
      info.error(String.format("alcCode is not consistent: '%s' requested, but '%s' found in productInfoV2", 
          alcCode, productInfoV2.getAlcCode()));
  }

  public boolean isDeleted() {
    return deleted;
  }

  // updating() runs before the assignment and update() after it, the same order every setter in
  // this class follows.
  public void setDeleted(boolean deleted) {
    this.updating();
    this.deleted = deleted;
    this.update();
  }

  public @org.jetbrains.annotations.NotNull String getAlcCode() {
    return alcCode;
  }

  public void setAlcCode(@org.jetbrains.annotations.NotNull String alcCode) {
    this.updating();
    this.alcCode = alcCode;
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

  public @Nullable Date getDateUpdatedProductInfoV1() {
    return dateUpdatedProductInfoV1;
  }

  public void setDateUpdatedProductInfoV1(@Nullable Date dateUpdatedProductInfoV1) {
    this.updating();
    // The date passes through DateUtils.copyDate before storage, as in the second-version date
    // setter; the getters return the stored object.
    this.dateUpdatedProductInfoV1 = DateUtils.copyDate(dateUpdatedProductInfoV1);
    this.update();
  }

  public @Nullable EgaisProductInfo getProductInfoV1() {
    return productInfoV1;
  }

  public void setProductInfoV1(@Nullable EgaisProductInfo productInfoV1) {
    this.updating();
    this.productInfoV1 = productInfoV1;
    this.update();
  }
  
  public @Nullable Date getDateUpdatedProductInfoV2() {
    return dateUpdatedProductInfoV2;
  }

  public void setDateUpdatedProductInfoV2(@Nullable Date dateUpdatedProductnfoV2) {
    this.updating();
    this.dateUpdatedProductInfoV2 = DateUtils.copyDate(dateUpdatedProductnfoV2);
    this.update();
  }

  public @Nullable EgaisProductInfo getProductInfoV2() {
    return productInfoV2;
  }

  public void setProductInfoV2(@Nullable EgaisProductInfo productInfoV2) {
    this.updating();
    this.productInfoV2 = productInfoV2;
    this.update();
  }
  
  public @Nullable BigDecimal getMinimumRetailPrice() {
    return minimumRetailPrice;
  }

  // A null clears the price; the value is stored as given, with no scale or sign check here.
  public void setMinimumRetailPrice(@Nullable BigDecimal minimumRetailPrice) {
    this.updating();
    this.minimumRetailPrice = minimumRetailPrice;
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
  
  // Unlike the organization entity, this builds on defaultToString(this) rather than
  // super.toStringOverride(), and it is public. Example: alcCode "A1" and fullName "Wine" append
  // [A1] 'Wine'.
  @Override
  public String toStringOverride() {
    return String.format("%s [%s] '%s'", defaultToString(this), alcCode, fullName);
  }
}
