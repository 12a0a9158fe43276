/*
 * Defines the columns of the purchasing report table. Each constant pulls a raw value out of a
 * PurchasingReportRecord and turns it into cell text, and each carries a spanable flag. The shared
 * formatValue handles null, named entities, BigDecimal and everything else in turn. PRODUCT_NUM,
 * DATE and DOCUMENT override formatValue with their own text.
 */
package resto.back.reports.purchasing;

import java.math.BigDecimal;

import org.jetbrains.annotations.Nullable;

import resto.db.LocalizableNamePersistedEntity;
import resto.utils.DateUtils;
import resto.utils.DecimalUtils;

public enum PurchasingReportTableField {

    PRODUCT(true) {
        @Override
        public Object getPlainValue(PurchasingReportRecord record) {
            return record.getProduct();
        }
    },
    /**
     * The plain value is the product entity, but the displayed text is the product's number.
     */
    PRODUCT_NUM(true) {
        @Override
        public Object getPlainValue(PurchasingReportRecord record) {
            return record.getProduct();
        }

        @Override
        public String formatValue(PurchasingReportRecord record) {
            return record.getProduct().getNum();
        }
    },
    DATE(true) {
        @Override
        public Object getPlainValue(PurchasingReportRecord record) {
            return record.getDate();
        }

        @Override
        public String formatValue(PurchasingReportRecord record) {
            return DateUtils.DATETIME_FORMAT.format(record.getDate());
        }
    },
    SUPPLIER(false) {
        @Override
        public Object getPlainValue(PurchasingReportRecord record) {
            return record.getSupplier();
        }
    },
    DOCUMENT(true) {
        @Nullable
        @Override
        public Object getPlainValue(PurchasingReportRecord record) {
            // The plain value is the document id while the text is the document number. Two
            // documents with the same number therefore stay distinct as plain values.
            return record.getDocumentId();
        }

        @Override
        public String formatValue(PurchasingReportRecord record) {
            return record.getDocumentNumber();
        }
    },
    SUPPLIER_PRODUCT(true) {
        @Nullable
        @Override
        public Object getPlainValue(PurchasingReportRecord record) {
            return record.getSupplierProduct();
        }
    },
    SUM(false) {
        @Nullable
        @Override
        public Object getPlainValue(PurchasingReportRecord record) {
            return record.getSum();
        }
    },
    AMOUNT(false) {
        @Nullable
        @Override
        public Object getPlainValue(PurchasingReportRecord record) {
            // The amount is formatted here rather than in formatValue, so the plain value is the
            // result of formatAmount, not the raw number.
            return DecimalUtils.formatAmount( record.getAmount());
        }
    },
    PRICE(false) {
        @Nullable
        @Override
        public Object getPlainValue(PurchasingReportRecord record) {
            return record.getPrice();
        }
    },
    SUPPLIER_PRICE(false) {
        @Nullable
        @Override
        public Object getPlainValue(PurchasingReportRecord record) {
            return record.getSupplierPrice();
        }
    },
    DEVIATION(false) {
        @Nullable
        @Override
        public Object getPlainValue(PurchasingReportRecord record) {
            return record.getDeviation();
        }
    },
    DEVIATION_PERCENT(false) {
        @Nullable
        @Override
        public Object getPlainValue(PurchasingReportRecord record) {
            // A null percent, which computeDeviationPercent returns when the cost price is zero,
            // is shown as "-".
            return record.getDeviationPercent() != null ? DecimalUtils.formatPercent(record.getDeviationPercent()) : "-";
        }
    };

    /**
     * Set once per constant and read only through isSpanable. It is true for PRODUCT, PRODUCT_NUM,
     * DATE, DOCUMENT and SUPPLIER_PRODUCT and false for all other columns.
     */
    private final boolean spanable;

    PurchasingReportTableField(boolean spanable) {
        this.spanable = spanable;
    }

    @Nullable
    public abstract Object getPlainValue(PurchasingReportRecord record);

    /**
     * The checks run in a fixed order: null gives "-", a LocalizableNamePersistedEntity gives its
     * name, a BigDecimal goes through formatSum, and any other value uses toString. For example,
     * SUM, PRICE and DEVIATION values reach formatSum.
     */
    public String formatValue(PurchasingReportRecord record) {
        Object plainValue = getPlainValue(record);
        if (plainValue == null) {
            return "-";
        }
        if (plainValue instanceof LocalizableNamePersistedEntity) {
            return ((LocalizableNamePersistedEntity)plainValue).getName();
        }
        if (plainValue instanceof BigDecimal) {
            return DecimalUtils.formatSum((BigDecimal)plainValue);
        }
        return plainValue.toString();
    }

    public boolean isSpanable() {
        return spanable;
    }
}
