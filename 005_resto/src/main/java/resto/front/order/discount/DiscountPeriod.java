/*
 * A named, persisted schedule made of PeriodScheduleItem entries, kept in a set that must not be
 * null.
 */
package resto.front.order.discount;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;
import resto.franchise.FranchiseReplicatableNamedEntity;
import resto.utils.time.PeriodScheduleItem;

/**
 * Named schedule: the periods of the week in which discounts, menus and prices are in force.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class DiscountPeriod extends FranchiseReplicatableNamedEntity {

    /**
     * The set is shared by reference: the constructor stores the caller's set and getPeriods
     * returns it. Any change made to it through either path goes straight into the entity, without
     * setPeriods being called.
     */
    @Updatable
    @org.hibernate.validator.NotNull
    @NotNull
    private Set<PeriodScheduleItem> periods = new HashSet<>();

    @ConstructorWithoutArgs(publicInSharp = true)
    public DiscountPeriod() {
    }

    public DiscountPeriod(Guid id, @NotNull String name, @NotNull Set<PeriodScheduleItem> periods) {
        super(id, name);
        this.periods = periods;
    }

    /**
     * Returns the live set.
     */
    @NotNull
    public Set<PeriodScheduleItem> getPeriods() {
        return periods;
    }

    public void setPeriods(@NotNull Set<PeriodScheduleItem> periods) {
        updating();
        // Only replacing the whole set goes through updating() and update(). Adding to or removing
        // from the returned set bypasses both calls.
        this.periods = periods;
        update();
    }
}
