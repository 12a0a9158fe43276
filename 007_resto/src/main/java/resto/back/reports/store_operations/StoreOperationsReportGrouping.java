/*
 * Carries the report's grouping choices, namely a set of detalization dimensions and a date
 * detalization. fix normalizes them into a consistent combination.
 */
package resto.back.reports.store_operations;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.hibernate.validator.NotNull;

import resto.back.reports.DateDetalization;
import resto.db.DataClassEntityField;

@DataClassEntityField
public class StoreOperationsReportGrouping {
  @NotNull
  private final Set<StoreOperationsDetalization> detalizations = new HashSet<>();
  private DateDetalization dateDetalization;

  public StoreOperationsReportGrouping() {
  }

  /**
   * Copies the given set into the field's own set, and a null set throws from addAll.
   */
  public StoreOperationsReportGrouping(Set<StoreOperationsDetalization> detalizations, DateDetalization dateDetalization) {
    this.detalizations.addAll(detalizations);
    this.dateDetalization = dateDetalization;
  }

  public Set<StoreOperationsDetalization> getDetalizations() {
    return detalizations;
  }

  public DateDetalization getDateDetalization() {
    return dateDetalization;
  }

  public void setDateDetalization(DateDetalization dateDetalization) {
    this.dateDetalization = dateDetalization;
  }

  /**
   * The order of the steps matters. An empty set first becomes every dimension, which includes
   * OPERATIONAL_DATE, so the last step then replaces a null date detalization with DAY. For
   * example, an empty set with null becomes all dimensions with DAY.
   */
  public void fix() {
    if (getDetalizations().isEmpty()) {
      getDetalizations().addAll(Arrays.asList(StoreOperationsDetalization.values()));
    }
    // A non-trivial date detalization makes no sense without grouping by operational date, so that
    // dimension is added.
    if (getDateDetalization() != null
        && !getDateDetalization().isTrivial()
        && !getDetalizations().contains(StoreOperationsDetalization.OPERATIONAL_DATE)) {
      getDetalizations().add(StoreOperationsDetalization.OPERATIONAL_DATE);
    }
    // Grouping by operational date needs a real period, so null or TOTAL_ONLY falls back to DAY.
    if (getDetalizations().contains(StoreOperationsDetalization.OPERATIONAL_DATE)
        && (getDateDetalization() == null || getDateDetalization() == DateDetalization.TOTAL_ONLY)) {
      setDateDetalization(DateDetalization.DAY);
    }
  }
}
