/*
 * Holds one transaction's data for export: its date, sum, document number, stores, counteragent
 * and percent. Its clone gives each copy its own store list.
 */
package resto.back.reports.export1c;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import resto.back.store.Store;
import resto.front.User;
import resto.utils.DateUtils;
import resto.utils.DecimalUtils;

/**
 * Данные для экспорта для 1С.
 *
 */
public final class Export1CTransactionInfo implements Cloneable {
    private Date date;
    private BigDecimal sum;
    /**
     * Starts empty and has no setter. Callers fill it through getStores(), which returns this same
     * list.
     */
    private List<Store> stores = new ArrayList<>();
    private User counteragent;
    private Integer documentNumber;
    private BigDecimal ndsPercent;

    public Export1CTransactionInfo(Date date, BigDecimal sum, Integer documentNumber) {
        this.date = DateUtils.copyDate(date);
        this.sum = sum;
        this.documentNumber = documentNumber;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = DateUtils.copyDate(date);
    }

    @NotNull
    public BigDecimal getSum() {
        // The field can hold null from the constructor or from setSum. The getter passes it
        // through guardNulls to meet its @NotNull contract.
        return DecimalUtils.guardNulls(sum);
    }

    public void setSum(BigDecimal sum) {
        this.sum = sum;
    }

    public List<Store> getStores() {
        return stores;
    }

    public User getCounteragent() {
        return counteragent;
    }

    public void setCounteragent(User counteragent) {
        this.counteragent = counteragent;
    }

    public Integer getDocumentNumber() {
        return documentNumber;
    }

    public void setDocumentNumber(Integer documentNumber) {
        this.documentNumber = documentNumber;
    }

    public BigDecimal getNdsPercent() {
        return ndsPercent;
    }

    public void setNdsPercent(BigDecimal ndsPercent) {
        this.ndsPercent = ndsPercent;
    }

    @Override
    public Export1CTransactionInfo clone() {
        try {
            Export1CTransactionInfo cloned = (Export1CTransactionInfo) super.clone();
            // super.clone copies only the list reference, so a new ArrayList is built here. Adding
            // or removing stores on the copy leaves the original's list unchanged, but both lists
            // still point to the same Store objects.
            if (stores != null) {
                cloned.stores = new ArrayList<>(stores);
            }
            return cloned;
        } catch (CloneNotSupportedException e) {
            // This is not expected, because the class implements Cloneable. Wrapping it means
            // clone() does not have to declare a checked exception.
            throw new RuntimeException(e);
        }
    }
}
