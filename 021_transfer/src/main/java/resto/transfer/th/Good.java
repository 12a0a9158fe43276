/*
 * Represents one goods line of the export, written as record type 1 under its order's line.
 * createBySaleEvent is the single factory used by the exporter. It takes the code, price, amount
 * and sum from an item sale event and its product, and sets a tower number only for petrol. The
 * correction column and the VAT status are always written as zero.
 */
package resto.transfer.th;

import com.google.common.collect.Iterables;

import java.math.BigDecimal;
import java.util.Formatter;

import org.jetbrains.annotations.NotNull;

import resto.back.sales.ItemSaleEvent;
import resto.back.store.Product;
import resto.back.store.ProductType;

/**
 * Строка товара
 *
 */
class Good extends Record {
    /**
     * код товара
     */
    private String code;
    /**
     * цена товара
     */
    private BigDecimal price;
    /**
     * количество
     */
    private BigDecimal amount;
    /**
     * сумма
     */
    private BigDecimal sum;
    /**
     * Номер колонки
     */
    private int towerNum;

    Good(String code, BigDecimal price, BigDecimal amount, BigDecimal sum) {
        this.code = code;
        this.price = price;
        this.amount = amount;
        this.sum = sum;
    }

    @NotNull
    @Override
    String formatRecordBody(final Formatter formatter) {
        // The fields are the code right-aligned in 16 characters, the price, a signed amount, a
        // signed correction, a two-digit tower number, the sum, and a one-digit VAT status. An
        // amount of 2 prints as "+2.00" padded to 12 characters, and tower 0 prints as "00".
        return formatter.format("%16s %13.2f %+12.2f %+12.2f %02d %14.2f %1d",
                getCode(), getPrice(), getAmount(),
                getF4(), getTowerNum(),
                getSum(), getF7()
        ).toString();
    }

    @Override
    byte getRecordTypeCode() {
        return 1;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getSum() {
        return sum;
    }

    public void setSum(BigDecimal sum) {
        this.sum = sum;
    }

    public int getTowerNum() {
        return towerNum;
    }

    public void setTowerNum(int towerNum) {
        this.towerNum = towerNum;
    }

    /** TODO: Корректировка */
    public BigDecimal getF4() {
        // This always yields zero, so the correction column reads "+0.00".
        return BigDecimal.ZERO;
    }

    /**
     * TODO: статус НДС
     * 0 – без НДС
     * @return статус ндс
     */
    public byte getF7() {
        // Always 0, so every line is written as having no VAT.
        return 0;
    }

    /**
     * Создаёт объект по продаже
     * @param saleEvent продажа
     * @return объект по продаже
     */
    public static Good createBySaleEvent(final ItemSaleEvent saleEvent) {
        final Product product = saleEvent.getDishInfo();

        // A product with at least one barcode uses the first key of its barcode map, in that map's
        // iteration order. Otherwise the product number is used.
        final Good result = new Good(
                product.getBarcodes() != null && !product.getBarcodes().isEmpty()?
                    Iterables.get(product.getBarcodes().keySet(), 0)
                :
                    product.getNum(),
                saleEvent.getDishPrice(),
                saleEvent.getDishAmount(),
                saleEvent.getDishSum()
        );

        // Non-petrol goods keep towerNum 0.
        if (product.getType() == ProductType.PETROL) {
            /* колонки 5-8 выгружаются под номерами 1-4 */
            int tableNum = saleEvent.getTableNum() == null ? 0 : Integer.parseInt(saleEvent.getTableNum());
            // Subtracting 4 once maps 5–8 onto 1–4: table 6 gives tower 2, and 3 stays 3. A value
            // of 9 would become 5.
            if (tableNum > 4) tableNum -= 4;
            result.setTowerNum(tableNum);
        }
        return result;
    }
}
