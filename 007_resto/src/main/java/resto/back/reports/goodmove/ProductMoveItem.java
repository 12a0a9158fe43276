/*
 * One row of the product movement report. createItem builds it from a TransactionWrapper, filling
 * document data, counteragent, dish, correspondence, types and sender/receiver accounts from the
 * transaction and its secondary part. The report service then sets running balances on top-level
 * rows. For detalization rows it overwrites amount and sum with scaled values instead. Rows nest
 * through costDetalization, which forms a tree of source rows under each row.
 */
package resto.back.reports.goodmove;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import resto.back.accounting.Account;
import resto.back.accounting.TransactionType;
import resto.back.accounting.TransactionWrapper;
import resto.back.documents.DocumentType;
import resto.back.store.Product;
import resto.back.store.Store;
import resto.db.DataClass;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.front.User;
import resto.localization.LocalizationUtil;
import resto.utils.DateUtils;

/**
 * Строка отчета "Движение номенклатуры"
 *
 */
@DataClass
public class ProductMoveItem {

    private Date date;
    /**
     * Both the document id and documentNum come from the transaction's document in createItem.
     */
    private Guid documentId;
    private String documentNum;

    /**
     * Склад транзакции
     */
    private Store store;

    /**
     * Счет отправитель
     */
    private Account accountFrom;

    /**
     * Счет получатель
     */
    private Account accountTo;

    /**
     * Товар (сырье)
     */
    private Product product;

    /**
     * Товар второй части транзакции, если он отличается от {@code product}
     */
    private Product dish;

    /**
     * Контрагент
     */
    private User counteragent;

    /**
     * Корреспонденция: {@code counteragent}, иначе {@code dish},
     * иначе счет второй части транзакции
     */
    private LocalizableNamePersistedEntity correspondence;

    /**
     * Тип транзакции
     */
    private TransactionType transactionType;

    /**
     * Derived in createItem from the transaction type through DocumentType.fromTransactionType.
     */
    private DocumentType documentType;

    /**
     * Количество в единице измерения номенклатуры
     */
    private BigDecimal amount;

    /**
     * Остаток на складе в количественном выражении
     */
    private BigDecimal balance;

    /**
     * Сумма в денежном выражении
     */
    private BigDecimal sum;
    
    /**
     * Остаток на складе в денежном выражении
     */
    private BigDecimal sumBalance;
    
    /**
     * Детализация списываемых остатков
     */
    @NotNull
    private List<ProductMoveItem> costDetalization = Lists.newArrayList();
    
    /**
     * Leaves every field null except costDetalization, which starts as an empty list.
     */
    protected ProductMoveItem() {
    }
    
    /**
     * The account fields and documentType are explicitly null here; createItem fills them
     * afterwards.
     */
    private ProductMoveItem(
            Date date,
            Guid documentId,
            Store store,
            Product product, 
            BigDecimal amount,
            BigDecimal sum) {
        
        this.date = DateUtils.copyDate(date);
        this.documentId = documentId;
        this.store = store;
        this.accountFrom = null;
        this.accountTo = null;
        this.product = product;
        this.amount = amount;
        this.sum = sum;
        this.documentType = null;
    }

    public Date getDate() {
        return date;
    }

    public Guid getDocumentId() {
        return documentId;
    }

    public String getDocumentNum() {
        return documentNum;
    }

    public Store getStore() {
        return store;
    }

    public Account getAccountTo() {
        return accountTo;
    }

    public Account getAccountFrom() {
        return accountFrom;
    }

    /**
     * Sets both sides together. createItem chooses which account is the sender from isToFlag.
     */
    public void updateAccounts(Account sender, Account receiver) {
        this.accountFrom = sender;
        this.accountTo = receiver;
    }

    public Product getProduct() {
        return product;
    }

    public Product getDish() {
        return dish;
    }

    public void setDish(Product dish) {
        this.dish = dish;
    }

    public User getCounteragent() {
        return counteragent;
    }

    public void setCounteragent(User counteragent) {
        this.counteragent = counteragent;
    }

    public LocalizableNamePersistedEntity getCorrespondence() {
        return correspondence;
    }

    public void setCorrespondence(LocalizableNamePersistedEntity correspondence) {
        this.correspondence = correspondence;
    }

    public DocumentType getDocumentType() {
        return documentType;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setDocumentId(Guid documentId) {
        this.documentId = documentId;
    }

    public void setDocumentNum(String documentNum) {
        this.documentNum = documentNum;
    }

    public void setDocumentType(DocumentType documentType) {
        this.documentType = documentType;
    }

    /**
     * amount must already be set, otherwise add throws a NullPointerException.
     */
    public void addAmount(BigDecimal amountAugend) {
        this.amount = this.amount.add(amountAugend);
    }

    public BigDecimal getSum() {
        return sum;
    }

    public void setSum(BigDecimal sum) {
        this.sum = sum;
    }

    public BigDecimal getSumBalance() {
        return sumBalance;
    }

    public void setSumBalance(BigDecimal sumBalance) {
        this.sumBalance = sumBalance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public TransactionType getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(TransactionType transactionType) {
        this.transactionType = transactionType;
    }

    @Override
    public String toString() {
        // Date, product and documentType appear only when non-null. Amount, sum and documentNum
        // are always appended and print as null when unset.
        StringBuilder builder =  new StringBuilder();

        if (date != null) {
            builder.append(DateUtils.TIMESTAMP_FORMAT.format(date)).append("; ");
        }

        if (product != null) {
            builder.append(product.getName()).append("; ");
        }

        builder.append(amount).append("; ");
        builder.append(sum).append("; ");

        if (documentType != null) {
            builder.append(LocalizationUtil.getEnumName(documentType)).append("; ");
        }

        builder.append(documentNum);
        return builder.toString();
    }
    
    /**
     * The constructor takes the transaction's own date, store, product, amount and sum. Everything
     * else comes from the document or from the secondary part.
     */
    public static ProductMoveItem createItem(TransactionWrapper tr) {
        ProductMoveItem nextItem = new ProductMoveItem(
                tr.getDate(),
                tr.get().getDocumentId(),
                (Store) tr.getAccount(),
                tr.getProduct(),
                tr.getAmount(),
                tr.getSum()
        );

        nextItem.setDocumentNum(tr.get().getNum());
        nextItem.setDocumentId(tr.get().getDocumentId());
        nextItem.setCounteragent(tr.getSecondaryPart().getCounteragent());

        // Objects.equal treats two nulls as equal. A dish is recorded only when the secondary
        // part's product differs from this row's product, for example raw material written off
        // against a dish.
        if (!Objects.equal(nextItem.getProduct(), tr.getSecondaryPart().getProduct())) {
            nextItem.setDish(tr.getSecondaryPart().getProduct());
        }

        // The correspondence is the counteragent if there is one, otherwise the dish, and
        // otherwise the secondary part's account.
        nextItem.setCorrespondence(nextItem.getCounteragent() != null
                ? nextItem.getCounteragent()
                : nextItem.getDish() != null
                ? nextItem.getDish()
                : tr.getSecondaryPart().getAccount());

        nextItem.setDocumentType(DocumentType.fromTransactionType(tr.getType()));
        nextItem.setTransactionType(tr.getType());

        // With isToFlag false, this transaction's account is the sender and the secondary part's
        // account is the receiver. With it true, the roles are swapped.
        if (!tr.isToFlag()) {
            nextItem.updateAccounts(tr.getAccount(), tr.getSecondaryPart().getAccount());
        } else {
            nextItem.updateAccounts(tr.getSecondaryPart().getAccount(), tr.getAccount());
        }
        
        return nextItem;
    }

    @NotNull
    public List<ProductMoveItem> getCostDetalization() {
        return costDetalization;
    }

    /**
     * The report service always passes a list here, which may be empty.
     */
    public void setCostDetalization(@NotNull List<ProductMoveItem> costDetalization) {
        this.costDetalization = costDetalization;
    }
}
