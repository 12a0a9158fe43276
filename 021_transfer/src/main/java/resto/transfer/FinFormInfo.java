/*
 * Carries the cash totals of a financial form and the events that make them up. The full
 * constructor computes the ending balance from the starting balance.
 */
package resto.transfer;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import resto.db.DataClass;
import resto.event.RestoEvent;

@DataClass
public class FinFormInfo {
    /**
     * сумма инкассации
     */
    private BigDecimal encashment;
    /**
     * вх. остаток
     */
    private BigDecimal incomingBalance;
    /**
     * поступило наличными
     */
    private BigDecimal surplusCash;
    /**
     * всего выплачено
     */
    private BigDecimal shortageCash;
    /**
     * начальный остаток
     */
    private BigDecimal startingBalance;
    /**
     * конечный остаток
     */
    private BigDecimal endingBalance;
    /**
     * список событий, отразившихся в фин форме
     */
    private List<RestoEvent> events = Collections.emptyList();

    /**
     * Leaves every amount null.
     */
    public FinFormInfo() {

    }

    /**
     * sumTotal is not stored; only the ending balance derived from it is kept, for example 1000 +
     * 250 = 1250. A null startingBalance throws NullPointerException.
     */
    public FinFormInfo(BigDecimal encashment, BigDecimal incomingBalance, BigDecimal surplusCash, BigDecimal shortageCash, BigDecimal startingBalance, BigDecimal sumTotal, List<RestoEvent> events) {
        this.encashment = encashment;
        this.incomingBalance = incomingBalance;
        this.surplusCash = surplusCash;
        this.shortageCash = shortageCash;
        this.startingBalance = startingBalance;
        this.endingBalance = startingBalance.add(sumTotal);
        this.events = events;
    }

    public BigDecimal getEncashment() {
        return encashment;
    }

    public void setEncashment(BigDecimal encashment) {
        this.encashment = encashment;
    }

    public BigDecimal getIncomingBalance() {
        return incomingBalance;
    }

    public void setIncomingBalance(BigDecimal incomingBalance) {
        this.incomingBalance = incomingBalance;
    }

    public BigDecimal getSurplusCash() {
        return surplusCash;
    }

    public void setSurplusCash(BigDecimal surplusCash) {
        this.surplusCash = surplusCash;
    }

    public BigDecimal getShortageCash() {
        return shortageCash;
    }

    public void setShortageCash(BigDecimal shortageCash) {
        this.shortageCash = shortageCash;
    }

    public BigDecimal getStartingBalance() {
        return startingBalance;
    }

    public void setStartingBalance(BigDecimal startingBalance) {
        this.startingBalance = startingBalance;
    }

    public BigDecimal getEndingBalance() {
        return endingBalance;
    }

    public void setEndingBalance(BigDecimal endingBalance) {
        this.endingBalance = endingBalance;
    }

    public List<RestoEvent> getEvents() {
        return events;
    }

    public void setEvents(List<RestoEvent> events) {
        this.events = events;
    }
}
