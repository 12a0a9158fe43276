/*
 * Holds one report row's numeric totals and the stores it came from, on top of the base item's
 * fields. add merges another row's sum, the two Nds-related sums, cost, amount and secondary
 * amount into this one, and negate flips the sign of the same six. documentSum and the two
 * estimated purchase prices are left alone by both. Every numeric field starts at zero, so adding
 * a row to a fresh item yields that row's values.
 */
package resto.back.reports.store_operations;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import resto.back.store.Store;
import resto.db.DataClass;

@DataClass
public class StoreOperationsReportItem extends StoreOperationsBaseItem {
  @NotNull
  private BigDecimal sum = BigDecimal.ZERO;
  @NotNull
  private BigDecimal sumNds = BigDecimal.ZERO;
  @NotNull
  private BigDecimal sumWithoutNds = BigDecimal.ZERO;
  @NotNull
  private BigDecimal amount = BigDecimal.ZERO;
  @NotNull
  private BigDecimal secondaryAmount = BigDecimal.ZERO;
  @NotNull
  private BigDecimal documentSum = BigDecimal.ZERO;
  @NotNull
  private BigDecimal firstEstimatedPurchasePrice = BigDecimal.ZERO;
  @NotNull
  private BigDecimal secondEstimatedPurchasePrice = BigDecimal.ZERO;

  /**
   * Distinct stores in insertion order, filled only through setStore.
   */
  @NotNull
  protected List<Store> stores = new ArrayList<>();
  @NotNull
  private BigDecimal cost = BigDecimal.ZERO;

  @NotNull
  public BigDecimal getSum() {
    return sum;
  }

  public void setSum(@NotNull BigDecimal sum) {
    this.sum = sum;
  }

  @NotNull
  public BigDecimal getSumNds() {
    return sumNds;
  }

  public void setSumNds(@NotNull BigDecimal sumNds) {
    this.sumNds = sumNds;
  }

  @NotNull
  public BigDecimal getSumWithoutNds() {
    return sumWithoutNds;
  }

  public void setSumWithoutNds(@NotNull BigDecimal sumWithoutNds) {
    this.sumWithoutNds = sumWithoutNds;
  }

  @NotNull
  public BigDecimal getAmount() {
    return amount;
  }

  public void setAmount(@NotNull BigDecimal amount) {
    this.amount = amount;
  }

  @NotNull
  public BigDecimal getSecondaryAmount() {
    return secondaryAmount;
  }

  public void setSecondaryAmount(@NotNull BigDecimal secondaryAmount) {
    this.secondaryAmount = secondaryAmount;
  }

  /**
   * Despite its name, this appends rather than replaces. Null and repeated stores are ignored, so
   * two calls with S1 and one with S2 leave [S1, S2].
   */
  public void setStore(Store store) {
    if (store != null && !stores.contains(store)) {
      stores.add(store);
    }
  }

  @NotNull
  public BigDecimal getDocumentSum() {
    return documentSum;
  }

  public void setDocumentSum(@NotNull BigDecimal documentSum) {
    this.documentSum = documentSum;
  }

  @NotNull
  public BigDecimal getFirstEstimatedPurchasePrice() {
    return firstEstimatedPurchasePrice;
  }

  public void setFirstEstimatedPurchasePrice(@NotNull BigDecimal firstEstimatedPurchasePrice) {
    this.firstEstimatedPurchasePrice = firstEstimatedPurchasePrice;
  }

  @NotNull
  public BigDecimal getSecondEstimatedPurchasePrice() {
    return secondEstimatedPurchasePrice;
  }

  public void setSecondEstimatedPurchasePrice(@NotNull BigDecimal secondEstimatedPurchasePrice) {
    this.secondEstimatedPurchasePrice = secondEstimatedPurchasePrice;
  }

  /**
   * Each of the six totals becomes this value plus the other item's value. The other item's
   * stores, document sum and estimated prices are not merged.
   */
  public void add(StoreOperationsReportItem oldItem) {
    setSum(getSum().add(oldItem.getSum()));
    setSumNds(getSumNds().add(oldItem.getSumNds()));
    setSumWithoutNds(getSumWithoutNds().add(oldItem.getSumWithoutNds()));
    setCost(getCost().add(oldItem.getCost()));
    setAmount(getAmount().add(oldItem.getAmount()));
    setSecondaryAmount(getSecondaryAmount().add(oldItem.getSecondaryAmount()));
  }

  /**
   * Flips the sign of the same six totals that add sums, for example amount 3 becomes -3.
   */
  public void negate() {
    setSum(getSum().negate());
    setSumNds(getSumNds().negate());
    setSumWithoutNds(getSumWithoutNds().negate());
    setCost(getCost().negate());
    setAmount(getAmount().negate());
    setSecondaryAmount(getSecondaryAmount().negate());
  }

  public void setCost(@NotNull BigDecimal cost) {
    this.cost = cost;
  }

  @NotNull
  public BigDecimal getCost() {
    return cost;
  }
}
