/*
 * Holds a journal of alcohol declaration records for the period from dateFrom to dateTo as a
 * mutable list of AlcoholJournalItem rows. Incoming dates pass through DateUtils.copyDate in the
 * constructor and both setters, while the getters return the stored objects directly.
 */
package resto.external.egais.model.journal;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.utils.DateUtils;

/**
 * Журнал АВ (алкогольные декларации) за некоторый период
 */

@DataClass
public class AlcoholJournal {
    /**
     * No-argument form for the data-class machinery: it starts with an empty item list, and both
     * dates stay null until a setter assigns them.
     */
    @ConstructorWithoutArgs
    protected AlcoholJournal() {
        items = Lists.newArrayList();
        dateFrom = null; dateTo = null;
    }

    /**
     * Starts with an empty, modifiable item list, so rows are added through getItems().add(...) or
     * replaced with setItems.
     */
    public AlcoholJournal(@NotNull Date dateFrom, @NotNull Date dateTo) {
        items = Lists.newArrayList();
        this.dateFrom=DateUtils.copyDate(dateFrom);
        this.dateTo=DateUtils.copyDate(dateTo);
    }

    @NotNull
    public Date getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(@NotNull Date dateFrom) {
                        this.dateFrom = DateUtils.copyDate(dateFrom);
    }

    @NotNull
    public Date getDateTo() {
        return dateTo;
    }

    public void setDateTo(@NotNull Date dateTo) {
                        this.dateTo = DateUtils.copyDate(dateTo);
    }

    @NotNull
    public List<AlcoholJournalItem> getItems() {
        return items;
    }

    public void setItems(@NotNull List<AlcoholJournalItem> items) {
                    // Stores the given list itself rather than a new one, so the caller and the
                    // journal share later changes to it.
                    this.items = items;
    }

    @NotNull
    private Date dateFrom;
    @NotNull
    private Date dateTo;

    /**
     * Carries both the Hibernate validator and the JetBrains NotNull annotations, so the list is
     * checked at validation time as well as by static analysis.
     */
    @org.hibernate.validator.NotNull
    @NotNull
    private List<AlcoholJournalItem> items;
}
