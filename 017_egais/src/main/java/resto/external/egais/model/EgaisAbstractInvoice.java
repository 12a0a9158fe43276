package resto.external.egais.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.MappedSuperclass;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.chain.corporation.DepartmentEntity;
import resto.core.RestoServiceLocator;
import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.db.hibernate.ComparableProperty;
import resto.external.egais.dao.EgaisInventoryCalculator;
import resto.external.egais.marktable.EgaisMarkTableProcessing;
import resto.front.User;
import resto.utils.DateUtils;
import resto.utils.log4j.RestoLogger;

/**
 * Абстрактная накладная ЕГАИС.
 *
 * @param <TItem> тип позиции накладной
 */
@MappedSuperclass
@AccessType("field")
public abstract class EgaisAbstractInvoice<TItem extends EgaisAbstractInvoiceItem>
       extends EgaisAbstractDocument<TItem> {
  private static final RestoLogger LOG = RestoLogger.getLogger();

  /**
   * Property handle for wbDate, usable in comparison-based queries; the string must match the
   * field name.
   */
  @SuppressWarnings({"UnusedDeclaration", "HibernateJavaInspection"})
  public static final ComparableProperty<Date> WB_DATE_PROPERTY = new ComparableProperty<>("wbDate");

  /** Версия формата накладной. */
  @NotNull
  @Column(length = EgaisApiVersion.MAX_LENGTH)
  @Enumerated(EnumType.STRING)
  @org.jetbrains.annotations.NotNull
  private EgaisApiVersion versionInvoice;

  /**
   * Идентификатор товарной транспортной накладной в системе поставщика.
   */
  @Nullable
  private String identityId;

  /**
   * Признак упакованности накладной.
   */
  @Nullable
  private Boolean packed;

  /** Идентификатор УПД в ЕГАИС. */
  @SuppressWarnings("JpaModelClassWarning")
  @Nullable
  private String wbRegId;

  /** Номер накладной. */
  @org.jetbrains.annotations.NotNull
  private String wbNumber;

  /** Дата составления накладной. */
  @org.jetbrains.annotations.NotNull
  private Date wbDate;

  /**
   * Дата отгрузки.
   */
  @Nullable
  private Date shippingDate;

  /** Информация о транспорте - авто, вагон, контейнер. */
  @Type(type = "resto.db.hibernate.type.XMLSerializableType", parameters = {
      @Parameter(name = "className", value = "EgaisAbstractInvoice"),
      @Parameter(name = "fieldName", value = "transportInfo")})
  @Nullable
  private EgaisTransportInfo transportInfo;

  /** Грузоотправитель (информация данная для ЕГАИС, в терминах ЕГАИС). */
  @SuppressWarnings("JpaModelClassWarning")
  @NotNull
  @Type(type = "resto.db.hibernate.type.XMLSerializableType", parameters = {
      @Parameter(name = "className", value = "EgaisAbstractInvoice"),
      @Parameter(name = "fieldName", value = "shipperInfo")})
  @org.jetbrains.annotations.NotNull
  private EgaisOrganizationInfo shipperInfo;

  /** Грузоотправитель (информация данная непосредственно на сервере). */
  @SuppressWarnings("JpaModelClassWarning")
  @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
  @Nullable
  private User shipper;

  /** Грузополучатель (информация данная для ЕГАИС, в терминах ЕГАИС). */
  @SuppressWarnings("JpaModelClassWarning")
  @NotNull
  @Type(type = "resto.db.hibernate.type.XMLSerializableType", parameters = {
      @Parameter(name = "className", value = "EgaisAbstractInvoice"),
      @Parameter(name = "fieldName", value = "recipientInfo")})
  @org.jetbrains.annotations.NotNull
  private EgaisOrganizationInfo recipientInfo;

  /** Поставщик (заявленный самим грузоотправителем). */
  @SuppressWarnings("JpaModelClassWarning")
  @Type(type = "resto.db.hibernate.type.XMLSerializableType", parameters = {
      @Parameter(name = "className", value = "EgaisAbstractInvoice"),
      @Parameter(name = "fieldName", value = "supplierInfo")})
  @Nullable
  private EgaisOrganizationInfo supplierInfo;

  /** Основание для составления накладной. */
  @SuppressWarnings("JpaModelClassWarning")
  @Type(type = "text")
  @Nullable
  private String invoiceBase;

  /**
   * Used only for persistence-side construction; the not-null fields are left null here and are
   * expected to be filled when the entity is loaded.
   */
  @ConstructorWithoutArgs
  protected EgaisAbstractInvoice() {
    //noinspection ConstantConditions
    versionInvoice = null;
    wbNumber = null;
    wbDate = null;
    shipperInfo = null;
    recipientInfo = null;
  }

  /**
   * Создание накладной.
   *
   * @param versionInvoice версия формата накладной
   * @param isAutomatic    признак автоматически созданного документа
   * @param department     подразделение, к которому относится документ
   * @param identityId идентификатор документа в системе поставщика
   * @param wbNumber   номер накладной
   * @param wbDate     дата накладной
   * @param shipperInfo грузоотправитель
   * @param recipientInfo грузополучатель
   */

  protected EgaisAbstractInvoice(@org.jetbrains.annotations.NotNull EgaisApiVersion versionInvoice,
                                 boolean isAutomatic,
                                 @Nullable DepartmentEntity department,
                                 @Nullable String identityId,
                                 @org.jetbrains.annotations.NotNull String wbNumber,
                                 @org.jetbrains.annotations.NotNull Date wbDate,
                                 @org.jetbrains.annotations.NotNull EgaisOrganizationInfo shipperInfo,
                                 @org.jetbrains.annotations.NotNull EgaisOrganizationInfo recipientInfo) {
    // A new invoice always gets a fresh Guid; a missing department is passed on as a null
    // department id instead of failing.
    super(Guid.next(), isAutomatic, department == null ? null : department.getId());

    this.versionInvoice = versionInvoice;
    this.identityId = identityId;
    this.wbNumber = wbNumber;
    // The date is stored as a copy so later changes to the caller's Date object cannot alter the
    // invoice.
    this.wbDate = DateUtils.copyDate(wbDate);
    this.shipperInfo = shipperInfo;
    this.recipientInfo = recipientInfo;
  }

  /**
   * Reprocessing goes through the inventory calculator; a deleted invoice is always passed with
   * processed set to false, so its effect on stock is withdrawn instead of reapplied.
   */
  protected void reprocessLocalImpl(boolean processed) {
    EgaisInventoryCalculator inventoryCalculator = RestoServiceLocator.get(EgaisInventoryCalculator.class);
    inventoryCalculator.reprocessDocument(processed && !this.isDeleted(), this);
  }

  /**
   * Rebuilds the mark table entries for this invoice: existing marks are removed first in every
   * case, then added again per item only when the invoice is processed and not deleted.
   */
  protected void reprocessMarksImpl(boolean processed, boolean present) {
    final EgaisMarkTableProcessing markTableProcessing = RestoServiceLocator.get(EgaisMarkTableProcessing.class);
    if (!processed || this.isDeleted()) {
      markTableProcessing.unprocessMarks(this);
      return;
    }

    // Removing before adding keeps repeated reprocessing from registering the same marks twice for
    // this invoice.
    markTableProcessing.unprocessMarks(this);
    for (EgaisAbstractInvoiceItem item : getItems()) {
      String bRegId = item.getSourceBRegId();
      // An item whose source b-register id is still blank or null is skipped with a warning rather
      // than failing the whole invoice; its marks get processed on a later reprocessing once the
      // id is known.
      if (StringUtils.isBlank(bRegId)) {
        LOG.warn.format("Not processing invoice item marks: bRegId not yet known: %s, %s", this, item);
        continue;
      }

      // Despite the variable name, this is true when the product's packed flag is unset or the
      // product is really packed; only a product with a packed flag that is not really packed
      // yields false.
      final boolean notPackedInvoice = item.getProductInfo().getPacked() == null
                                       || item.getProductInfo().isReallyPacked();
      // When marks are not present, items whose product fails the packed check above are left out
      // of mark processing altogether; when present is true, every item with a known b-register id
      // is processed.
      if (present || notPackedInvoice) {
        markTableProcessing.processMarks(present, bRegId, item.getMarksConfirmed(), this, item);
      }
    }
  }

  /**
   * Версия формата данной накладной.
   *
   * @return версия формата данной накладной
   */
  @org.jetbrains.annotations.NotNull
  public EgaisApiVersion getVersionInvoice() {
    return versionInvoice;
  }

  public void setVersionInvoice(@org.jetbrains.annotations.NotNull EgaisApiVersion versionInvoice) {
    // Each setter wraps the assignment in updating() and update(), so the change goes through the
    // document's update tracking; keep this order when adding setters.
    updating();
    this.versionInvoice = versionInvoice;
    update();
  }

  /**
   * Идентификатор документа в системе поставщика.
   *
   * This property returns identityId field value.
   *
   * @return the value of identityId field
   */
  @Override
  @Nullable
  public String getIdentityId() {
    return identityId;
  }

  public void setIdentityId(@Nullable String identityId) {
    updating();
    this.identityId = identityId;
    update();
  }


  /**
   * Признак упакованности накладной.
   */
  @Nullable
  public Boolean isPacked() {
    return packed;
  }

  public void setPacked(@Nullable Boolean packed) {
    updating();
    this.packed = packed;
    update();
  }

  @SuppressWarnings("HibernateJavaInspection")
  @Nullable
  @Override
  public String getDocumentRegId() {
    // The EGAIS registration id of the document is the waybill's WbRegId, which may be null.
    return getWbRegId();
  }

  /** Идентификатор товар-транспортной-накладной в ЕГАИС (WbRegID). */
  @Nullable
  public String getWbRegId() {
    return wbRegId;
  }

  public void setWbRegId(@Nullable String wbRegId) {
    updating();
    this.wbRegId = wbRegId;
    update();
  }

  /**
   * Номер накладной.
   * This property returns wbNumber field value.
   *
   * @return the value of wbNumber field
   */
  @org.jetbrains.annotations.NotNull
  public String getWbNumber() {
    return wbNumber;
  }

  public void setWbNumber(@org.jetbrains.annotations.NotNull String wbNumber) {
    updating();
    this.wbNumber = wbNumber;
    update();
  }

  /**
   * Дата составления накладной.
   * This property returns wbDate field value.
   *
   * @return the value of wbDate field
   */
  @org.jetbrains.annotations.NotNull
  public Date getWbDate() {
    return wbDate;
  }

  /**
   * Дата отгрузки.
   *
   * This property returns shippingDate field value.
   *
   * @return the value of shippingDate field
   */
  @Nullable
  public Date getShippingDate() {
    return shippingDate;
  }

  public void setShippingDate(@Nullable Date shippingDate) {
    updating();
    // Stored as a copy for the same reason as wbDate; a null shipping date is allowed and clears
    // the value.
    this.shippingDate = DateUtils.copyDate(shippingDate);
    update();
  }

  /**
   * Информация о транспорте - авто, вагон, контейнер.
   *
   * This property returns transportInfo field value.
   *
   * @return the value of transportInfo field
   */
  @Nullable
  public EgaisTransportInfo getTransportInfo() {
    return transportInfo;
  }

  public void setTransportInfo(@Nullable EgaisTransportInfo transportInfo) {
    updating();
    this.transportInfo = transportInfo;
    update();
  }

  /**
   * Грузоотправитель (информация данная для ЕГАИС, в терминах ЕГАИС).
   *
   * This property returns shipperInfo field value.
   *
   * @return the value of shipperInfo field
   */
  @org.jetbrains.annotations.NotNull
  public EgaisOrganizationInfo getShipperInfo() {
    return shipperInfo;
  }

  /**
   * Грузоотправитель (информация данная непосредственно на сервере).
   *
   * This property returns shipper field value.
   *
   * @return the value of shipper field
   */
  @Nullable
  public User getShipper() {
    return shipper;
  }

  public void setShipper(@Nullable User  shipper) {
    updating();
    this.shipper = shipper;
    update();
  }

  /**
   * Грузополучатель (информация данная для ЕГАИС, в терминах ЕГАИС).
   *
   * This property returns recipientInfo field value.
   *
   * @return the value of recipientInfo field
   */
  @org.jetbrains.annotations.NotNull
  public EgaisOrganizationInfo getRecipientInfo() {
    return recipientInfo;
  }

  /**
   * Поставщик (заявленный самим грузоотправителем).
   *
   * This property returns supplierInfo field value.
   *
   * @return the value of supplierInfo field
   */
  @Nullable
  public EgaisOrganizationInfo getSupplierInfo() {
    return supplierInfo;
  }

  public void setSupplierInfo(@Nullable EgaisOrganizationInfo supplierInfo) {
    updating();
    this.supplierInfo = supplierInfo;
    update();
  }

  /**
   * Основание для составления накладной.
   *
   * This property returns invoiceBase field value.
   *
   * @return the value of invoiceBase field
   */
  @Nullable
  public String getInvoiceBase() {
    return invoiceBase;
  }

  public void setInvoiceBase(@Nullable String invoiceBase) {
    updating();
    this.invoiceBase = invoiceBase;
    update();
  }
}
