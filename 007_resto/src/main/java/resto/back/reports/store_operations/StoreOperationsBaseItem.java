/*
 * Describes one row of a store operations report: the accounting day and timestamp, the
 * transaction type and direction, the source document, the debit and credit accounts, the primary
 * store, the counteragent, and a primary and secondary product with their group and category. The
 * class is abstract and has no constructor, so rows are built through subclasses by calling
 * setters, and no call order is needed. Most accessors store and return values unchanged. The
 * exceptions are the date, which goes through DateUtils.copyDate, and the NDS percent, which is
 * normalised on write and null-guarded on read.
 */
package resto.back.reports.store_operations;

import java.math.BigDecimal;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.accounting.Account;
import resto.back.accounting.TransactionType;
import resto.back.documents.DocumentType;
import resto.back.store.Product;
import resto.back.store.ProductCategory;
import resto.back.store.ProductGroup;
import resto.back.store.Store;
import resto.db.DataClass;
import resto.db.Guid;
import resto.front.User;
import resto.utils.DateInfo;
import resto.utils.DateUtils;
import resto.utils.DecimalUtils;

/**
 * Every field starts at its Java default (null objects, incoming false), except
 * incomingDocumentNumber, which starts as an empty string.
 */
@DataClass
public abstract class StoreOperationsBaseItem {
    //Учетный день
    private DateInfo operationalDate;

    //Дата и время документа
    @Nullable
    private Date date;

    //Тип проводки. Продажа при проведении, Реализация продажи при проведении, и т.д.
    private TransactionType type;

    //Приход/расход
    private boolean incoming;

    //Тип документа
    private DocumentType documentType;

    //Id документа
    private Guid documentId;

    //Комментарий
    private String documentComment;

    //Кредит
    private Account revenueAccount;

    //Дебет
    private Account expenseAccount;

    //Номер документа
    private String documentNum;

    // Основной склад, то есть склад одной из проводок документа. Например, приходные и расходные накладные, ревизии и инвентаризации.
    private Store primaryStore;

    //Зависит от шаблона, в общем случае входят все счета проводки, за исключением Основного склада.
    private Account secondaryAccount;

    //Контрагент
    private User secondaryCounteragent;

    /**
     * Основной продукт, операция отражается по нему.
     */
    private Product product;

    //Привязка позиции к группе
    private ProductGroup productGroup;

    //Привязка позиции к категории
    private ProductCategory productCategory;

    //процент НДС товара
    private BigDecimal ndsPercent;

    /**
     * Дополнительный продукт, на который проводка тоже ссылается. Например, в расходной накладной, помимо того,
     * что продукту выставляется приход, у ингредиентов выставляется расход.
     */
    private Product secondaryProduct;

    //Привязка вторичной позиции к группе
    private ProductGroup secondaryProductGroup;

    //Привязка вторичной позиции к категории
    private ProductCategory secondaryProductCategory;

    //Номер приходного документа, по которому была произведена продажа
    private String incomingDocumentNumber = "";

    /**
     * May return null, both before setDate is called and after it is given null.
     */
    @Nullable
    public Date getDate() {
        return date;
    }

    /**
     * Stores what DateUtils.copyDate returns for the argument rather than keeping the caller's
     * reference directly, and null is allowed here.
     */
    public void setDate(@Nullable Date date) {
        this.date = DateUtils.copyDate(date);
    }

    public DateInfo getOperationalDate() {
        return operationalDate;
    }

    public void setOperationalDate(DateInfo operationalDate) {
        this.operationalDate = operationalDate;
    }

    public TransactionType getType() {
        return type;
    }

    public void setType(TransactionType type) {
        this.type = type;
    }

    /**
     * Reads false until setIncoming is called, so a row whose direction was never set appears as
     * an outgoing operation.
     */
    public boolean isIncoming() {
        return incoming;
    }

    public void setIncoming(boolean incoming) {
        this.incoming = incoming;
    }

    public DocumentType getDocumentType() {
        return documentType;
    }

    public void setDocumentType(DocumentType documentType) {
        this.documentType = documentType;
    }

    public Guid getDocumentId() {
        return documentId;
    }

    public void setDocumentId(Guid documentId) {
        this.documentId = documentId;
    }

    public String getDocumentComment() {
        return documentComment;
    }

    public void setDocumentComment(String documentComment) {
        this.documentComment = documentComment;
    }

    /**
     * Holds the credit-side account. Its getter and setter sit in reverse order to the other
     * pairs, but they behave the same way.
     */
    public void setRevenueAccount(Account revenueAccount) {
        this.revenueAccount = revenueAccount;
    }

    public Account getRevenueAccount() {
        return revenueAccount;
    }

    public void setExpenseAccount(Account expenseAccount) {
        this.expenseAccount = expenseAccount;
    }

    public Account getExpenseAccount() {
        return expenseAccount;
    }

    public String getDocumentNum() {
        return documentNum;
    }

    public void setDocumentNum(String documentNum) {
        this.documentNum = documentNum;
    }

    /**
     * One of the document's own transaction stores. The secondary account holds the remaining
     * accounts of the transaction.
     */
    public Store getPrimaryStore() {
        return primaryStore;
    }

    public void setPrimaryStore(Store primaryStore) {
        this.primaryStore = primaryStore;
    }

    public Account getSecondaryAccount() {
        return secondaryAccount;
    }

    public void setSecondaryAccount(Account secondaryAccount) {
        this.secondaryAccount = secondaryAccount;
    }

    public User getSecondaryCounteragent() {
        return secondaryCounteragent;
    }

    public void setSecondaryCounteragent(User secondaryCounteragent) {
        this.secondaryCounteragent = secondaryCounteragent;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public ProductGroup getProductGroup() {
        return productGroup;
    }

    public void setProductGroup(ProductGroup productGroup) {
        this.productGroup = productGroup;
    }

    public ProductCategory getProductCategory() {
        return productCategory;
    }

    public void setProductCategory(ProductCategory productCategory) {
        this.productCategory = productCategory;
    }

    @NotNull
    public BigDecimal getNdsPercent() {
        return DecimalUtils.guardNulls(ndsPercent);
    }

    /**
     * Saves the percent in the form returned by DecimalUtils.stripTrailingZeros. Because
     * BigDecimal.equals compares scale as well as value, keeping one form matters wherever stored
     * percents are compared.
     */
    public void setNdsPercent(@NotNull BigDecimal ndsPercent) {
        this.ndsPercent = DecimalUtils.stripTrailingZeros(ndsPercent);
    }

    /**
     * The secondary product, group and category are set separately, so nothing keeps them
     * consistent with each other or with the primary product.
     */
    public Product getSecondaryProduct() {
        return secondaryProduct;
    }

    public void setSecondaryProduct(Product secondaryProduct) {
        this.secondaryProduct = secondaryProduct;
    }

    public ProductGroup getSecondaryProductGroup() {
        return secondaryProductGroup;
    }

    public void setSecondaryProductGroup(ProductGroup secondaryProductGroup) {
        this.secondaryProductGroup = secondaryProductGroup;
    }

    public ProductCategory getSecondaryProductCategory() {
        return secondaryProductCategory;
    }

    public void setSecondaryProductCategory(ProductCategory secondaryProductCategory) {
        this.secondaryProductCategory = secondaryProductCategory;
    }

    /**
     * Returns the empty string, not null, for rows that never received a number, unless the setter
     * was explicitly given null.
     */
    public String getIncomingDocumentNumber() {
        return incomingDocumentNumber;
    }

    public void setIncomingDocumentNumber(String incomingDocumentNumber) {
        this.incomingDocumentNumber = incomingDocumentNumber;
    }
}
