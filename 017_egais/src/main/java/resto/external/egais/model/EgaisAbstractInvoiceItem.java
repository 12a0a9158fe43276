package resto.external.egais.model;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.Product;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.Guid;
import resto.external.egais.EgaisHelper;
import resto.external.egais.model.markinfo.EgaisMark;
import resto.external.egais.model.markinfo.EgaisMarkBox;
import resto.utils.DateUtils;

/**
 * Позиция в абстрактной накладной
 *
 * @see resto.external.egais.model.EgaisAbstractInvoice
 */
@DataClass
@MappedSuperclass
public abstract class EgaisAbstractInvoiceItem
       extends EgaisAbstractDocumentItem
       implements EgaisABRegIdItem, EgaisSourceBRegIdItem {

  /**
   * Идентификатор строки в системе поставщика.
   */
  @SuppressWarnings("JpaModelClassWarning")
  @NotNull
  @org.jetbrains.annotations.NotNull
  private String identityId;

  /**
   * Номер упаковки производителя.
   */
  @Nullable
  private String packId;

  /**
   * Партия товара на предприятии производителя.
   */
  @Nullable
  private String party;

  /**
   * Идентификатор а-регистра декларации (справки) грузоотправителя, подтверждающей легальное основание поставки алкогольной продукции позиции.
   */
  @SuppressWarnings("JpaModelClassWarning")
  @NotNull
  @EgaisConstraint(EgaisConstraints.NOT_EMPTY_STRING_50)
  @org.jetbrains.annotations.NotNull
  private String aRegId;

  /** Идентификатор б-регистра алкогольной продукции. */
  @SuppressWarnings("JpaModelClassWarning")
  @Nullable
  private String bRegId;

  /** Информация об учете алкогольной продукции по коробкам (группировка марок). */
  @Type(type = "resto.db.hibernate.type.XMLSerializableType", parameters = {
      @Parameter(name = "className", value = "EgaisAbstractInvoiceItem"),
      @Parameter(name = "fieldName", value = "marksByBox")})
  @Nullable
  private List<EgaisMarkBox> marksByBox;

  /** Марки, которые не считаются. */
  @SuppressWarnings("JpaModelClassWarning")
  @Type(type = "resto.db.hibernate.type.XMLSerializableType", parameters = {
      @Parameter(name = "className", value = "EgaisAbstractInvoiceItem"),
      @Parameter(name = "fieldName", value = "marksNotConfirmed")})
  @Nullable
  private List<EgaisMark> marksNotConfirmed;

  /** Номер справки (накладной) о постановке на учет произведенных на территории РФ и ввезенном товаре. */
  @EgaisConstraint(EgaisConstraints.NOT_EMPTY_STRING_64)
  @Nullable
  private String exciseNumber;

  /** Дата справки. */
  @Nullable
  private Date exciseDate;

  /** Сумма акциза. */
  @Nullable
  private BigDecimal exciseSum;

  /** Сумма сборов. */
  @Nullable
  private BigDecimal exciseBs;

  /** Информация об оригинальном получателе - если был изменен получатель при транзите. */
  @SuppressWarnings("JpaModelClassWarning")
  @Type(type = "resto.db.hibernate.type.XMLSerializableType", parameters = {
      @Parameter(name = "className", value = "EgaisAbstractInvoiceItem"),
      @Parameter(name = "fieldName", value = "originalClient")})
  @Nullable
  private EgaisOrganizationInfo originalClient;

  /**
   * Used only for persistence-side construction; identityId and aRegId are left null until the
   * entity is loaded.
   */
  @ConstructorWithoutArgs
  protected EgaisAbstractInvoiceItem() {
    //noinspection ConstantConditions
    identityId = null;
    aRegId = null;
  }

  protected EgaisAbstractInvoiceItem(int num, @org.jetbrains.annotations.NotNull String identityId,
                                     @org.jetbrains.annotations.NotNull EgaisProductInfo productInfo,
                                     @org.jetbrains.annotations.NotNull String aRegId, @Nullable Product internalProduct) {
    // Each new item always gets a fresh Guid; num is the item's position number passed to the base
    // item.
    super(Guid.next(), num, productInfo, internalProduct);

    this.identityId = identityId;
    this.aRegId = aRegId;
  }

  @SuppressWarnings("HibernateJavaInspection")
  @Nullable
  @Override
  public abstract String getSourceBRegId();

  @org.jetbrains.annotations.NotNull
  public BigDecimal getCapacityInPrimaryUnits(boolean invoicePacked) {
    return EgaisHelper.calcAmountInPrimaryUnit(BigDecimal.ONE, getProductInfo(), invoicePacked);
  }

  /**
   * Возвращает марки, участвующие в проведении.
   *
   * Вычисляем следующим образом: все марки из марок по коробкам за вычетом неучитываемых марок.
   * Если марки по коробкам не заданы или в них нет марок, то считаем, что в накладной марок нет.
   *
   * @return список марок, участвующих в проведении
   */
  @SuppressWarnings("UnusedDeclaration")
  @org.jetbrains.annotations.NotNull
  public List<EgaisMark> getMarksConfirmed() {
    // LinkedHashSet убирает повторы и сохраняет порядок марок
    final Set<EgaisMark> result = new LinkedHashSet<>();
    // With no boxes, or an empty box list, the result is empty even if marksNotConfirmed holds
    // marks.
    final List<EgaisMarkBox> marksByBox = getMarksByBox();
    if ((marksByBox != null) && !marksByBox.isEmpty()) {
      marksByBox
          .stream()
          .flatMap(box -> box.getMarks().stream())
          .forEach(result::add);

      if (getMarksNotConfirmed() != null) {
        // Excluded marks are removed only after all box marks are gathered, so a mark is dropped
        // even if it appears in several boxes.
        result.removeAll(getMarksNotConfirmed());
      }
    }
    // The result is always a new list, never null; changing it does not affect the item's stored
    // boxes.
    return new ArrayList<>(result);
  }

  @SuppressWarnings("UnusedDeclaration")
  @org.jetbrains.annotations.NotNull
  public String getIdentityId() {
    return identityId;
  }

  @SuppressWarnings("UnusedDeclaration")
  public void setIdentityId(@org.jetbrains.annotations.NotNull String identityId) {
    // Unlike the invoice setters, item setters assign directly without update tracking.
    this.identityId = identityId;
  }

  /** Номер упаковки производителя. */
  @Nullable
  public String getPackId() {
    return packId;
  }

  public void setPackId(@Nullable String packId) {
    this.packId = packId;
  }

  /** Партия товара на предприятии производителя. */
  @Nullable
  public String getParty() {
    return party;
  }

  public void setParty(@Nullable String party) {
    this.party = party;
  }

  @org.jetbrains.annotations.NotNull
  @Override
  public String getARegId() {
    return aRegId;
  }

  public void setARegId(@org.jetbrains.annotations.NotNull String aRegId) {
    this.aRegId = aRegId;
  }

  @Nullable
  @Override
  public String getBRegId() {
    return bRegId;
  }

  public void setBRegId(@Nullable String bRegId) {
    this.bRegId = bRegId;
  }

  /** Информация об учете алкогольной продукции по коробкам (группировка марок). */
  @Nullable
  public List<EgaisMarkBox> getMarksByBox() {
    return marksByBox;
  }

  public void setMarksByBox(@Nullable List<EgaisMarkBox> marksByBox) {
    this.marksByBox = marksByBox;
  }

  /** Марки, которые не считаются. */
  @Nullable
  public List<EgaisMark> getMarksNotConfirmed() {
    return marksNotConfirmed;
  }

  public void setMarksNotConfirmed(@Nullable List<EgaisMark> marksNotConfirmed) {
    this.marksNotConfirmed = marksNotConfirmed;
  }

  /** Номер справки (накладной) о постановке на учет произведенных на территории РФ и ввезенном товаре. */
  @SuppressWarnings("UnusedDeclaration")
  @Nullable
  public String getExciseNumber() {
    return exciseNumber;
  }

  public void setExciseNumber(@Nullable String exciseNumber) {
    this.exciseNumber = exciseNumber;
  }

  /** Дата справки (накладной) о постановке на учет произведенных на территории РФ и ввезенном товаре. */
  @SuppressWarnings("UnusedDeclaration")
  @Nullable
  public Date getExciseDate() {
    return exciseDate;
  }

  public void setExciseDate(@Nullable Date exciseDate) {
    // Stored as a copy so the caller's Date object cannot change the item afterwards.
    this.exciseDate = DateUtils.copyDate(exciseDate);
  }

  /** Сумма акциза. */
  @SuppressWarnings("UnusedDeclaration")
  @Nullable
  public BigDecimal getExciseSum() {
    return exciseSum;
  }

  public void setExciseSum(@Nullable BigDecimal exciseSum) {
    this.exciseSum = exciseSum;
  }

  /** Сумма сборов */
  @SuppressWarnings("UnusedDeclaration")
  @Nullable
  public BigDecimal getExciseBs() {
    return exciseBs;
  }

  public void setExciseBs(@Nullable BigDecimal exciseBs) {
    this.exciseBs = exciseBs;
  }

  /** Информация об оригинальном получателе - если был изменен получатель при транзите. */
  @SuppressWarnings("UnusedDeclaration")
  @Nullable
  public EgaisOrganizationInfo getOriginalClient() {
    return originalClient;
  }

  public void setOriginalClient(@Nullable EgaisOrganizationInfo originalClient) {
    this.originalClient = originalClient;
  }

  @Override
  protected String toStringOverride() {
    // Product, supplier product and unit may be null, so their names are fetched only when
    // present.
    return String.format(
        "%s, %d, product %s, supplierProduct %s, unit %s, amount %s, actual %s, price %s, identity %s, areg %s, breg %s",
        super.toStringOverride(),
        getNum(),
        (getProduct() == null ? null : getProduct().getName()),
        (getSupplierProduct() == null ? null : getSupplierProduct().getName()),
        (getAmountUnit() == null ? null : getAmountUnit().getName()),
        getAmount(),
        getActualAmount(),
        getPrice(),
        identityId,
        aRegId,
        bRegId);
  }
}
