/*
 * Holds one extra line from a supplier's answer to an EDI order, exactly as the supplier sent it.
 * The fields are codes, description, quantity with its unit, prices and sums with and without VAT,
 * and a comment. Values come in only through the setters and are not checked or derived from one
 * another. The only read-back in this class is toString, for logging.
 */
package resto.edi.documents;

import java.math.BigDecimal;

import org.jetbrains.annotations.Nullable;

import resto.back.store.MeasureUnit;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;

/**
 * Дополнительная позиция, присланная поставщиком в ответ на ЭДО-заказ: строка, для которой не
 * нашлось ни позиции заказа, ни товара. Хранит то, что прислал поставщик.
 */
@DataClassEntityField
public class EdiAdditionalItem {

    /**
     * A primitive int, so it reads 0 until setNum is called.
     */
    private int num;
    @Nullable
    private String gtin;
    /** Код товара покупателя. */
    @Nullable
    private String internalCode;
    /** Код товара поставщика. */
    @Nullable
    private String supplierCode;
    @Nullable
    private String description;
    /**
     * This is the unit in which amount is expressed. toString prints it right after amount, so the
     * quantity reads together with its unit.
     */
    @Nullable
    private MeasureUnit ediAmountUnit;
    @Nullable
    private BigDecimal amount;
    @Nullable
    private BigDecimal onePlaceAmount;
    /**
     * price and sum hold the values without VAT, and priceVAT and sumWithVAT hold the values with
     * it. None of the four is computed from the others here.
     */
    @Nullable
    private BigDecimal price;
    @Nullable
    private BigDecimal priceVAT;
    @Nullable
    private BigDecimal sum;
    @Nullable
    private BigDecimal sumWithVAT;
    @Nullable
    private String comment;

    @ConstructorWithoutArgs(publicInSharp = true)
    public EdiAdditionalItem() {
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setGtin(@Nullable String gtin) {
        this.gtin = gtin;
    }

    public void setInternalCode(@Nullable String internalCode) {
        this.internalCode = internalCode;
    }

    public void setSupplierCode(@Nullable String supplierCode) {
        this.supplierCode = supplierCode;
    }

    public void setDescription(@Nullable String description) {
        this.description = description;
    }

    public void setEdiAmountUnit(@Nullable MeasureUnit ediAmountUnit) {
        this.ediAmountUnit = ediAmountUnit;
    }

    public void setAmount(@Nullable BigDecimal amount) {
        this.amount = amount;
    }

    public void setOnePlaceAmount(@Nullable BigDecimal onePlaceAmount) {
        this.onePlaceAmount = onePlaceAmount;
    }

    public void setPrice(@Nullable BigDecimal price) {
        this.price = price;
    }

    public void setPriceVAT(@Nullable BigDecimal priceVAT) {
        this.priceVAT = priceVAT;
    }

    public void setSum(@Nullable BigDecimal sum) {
        this.sum = sum;
    }

    public void setSumWithVAT(@Nullable BigDecimal sumWithVAT) {
        this.sumWithVAT = sumWithVAT;
    }

    public void setComment(@Nullable String comment) {
        this.comment = comment;
    }

    /**
     * Prints only num, the three codes, amount with its unit, price and sum. It leaves out
     * description, onePlaceAmount, the VAT values and comment. Null fields print as "null", and
     * num is formatted with %d.
     */
    @Override
    public String toString() {
        return String.format("{num=%d, gtin=%s, internalCode=%s, supplierCode=%s, amount=%s %s, price=%s, sum=%s}",
                num, gtin, internalCode, supplierCode, amount, ediAmountUnit, price, sum);
    }
}
