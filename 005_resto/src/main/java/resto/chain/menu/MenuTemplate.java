/*
 * Holds a menu template as a named entity that is replicated across the franchise. It stores a
 * comment, an optional schedule, an ordered price table of MenuTemplateItem rows and the users who
 * created and last changed it. Each setter and both price table mutators wrap their change between
 * updating() and update(). getPriceTable returns an unmodifiable view, so callers can change the
 * table only through those methods.
 */
package resto.chain.menu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;
import resto.franchise.FranchiseReplicatableNamedEntity;
import resto.front.User;
import resto.front.order.discount.DiscountPeriod;

/**
 * Template of a menu: a price table of products that menu change documents are made from.
 */
@XmlRootElement
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class MenuTemplate extends FranchiseReplicatableNamedEntity {

    /**
     * Starts as an empty string, so a template built by the no-argument constructor still has a
     * non-null comment.
     */
    @Updatable
    @org.hibernate.validator.NotNull
    @NotNull
    private String comment = "";

    /** Schedule in which the template's menu is in force; null for always. */
    @Updatable
    @DefaultNull
    @Nullable
    private DiscountPeriod periodSchedule;

    /**
     * Rows keep the order of addMenuTemplateItem calls. The list is never replaced, only cleared
     * or appended to, so a view returned by getPriceTable shows later changes.
     */
    @Updatable
    @org.hibernate.validator.NotNull
    @NotNull
    private List<MenuTemplateItem> priceTable = new ArrayList<>();

    @DefaultNull
    @Nullable
    private User userCreated;

    @DefaultNull
    @Nullable
    private User userModified;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected MenuTemplate() {
    }

    /**
     * The schedule starts null and the price table empty; the setters and addMenuTemplateItem fill
     * them in afterwards.
     */
    public MenuTemplate(Guid id, @NotNull String name, @NotNull String comment) {
        super(id, name);
        this.comment = comment;
    }

    @NotNull
    public String getComment() {
        return comment;
    }

    public void setComment(@NotNull String comment) {
        updating();
        this.comment = comment;
        update();
    }

    @Nullable
    public DiscountPeriod getPeriodSchedule() {
        return periodSchedule;
    }

    public void setPeriodSchedule(@Nullable DiscountPeriod periodSchedule) {
        updating();
        this.periodSchedule = periodSchedule;
        update();
    }

    /**
     * Returns a read-only view.
     */
    @NotNull
    public List<MenuTemplateItem> getPriceTable() {
        return Collections.unmodifiableList(priceTable);
    }

    /**
     * No setter takes a whole list, so replacing the table means clearing it and then adding each
     * row with addMenuTemplateItem.
     */
    public void clearPriceTable() {
        updating();
        priceTable.clear();
        update();
    }

    /**
     * Duplicates are not checked, so adding rows for the same product twice gives two rows.
     */
    public void addMenuTemplateItem(@NotNull MenuTemplateItem item) {
        updating();
        priceTable.add(item);
        update();
    }

    public void setUserCreated(@Nullable User userCreated) {
        updating();
        this.userCreated = userCreated;
        update();
    }

    public void setUserModified(@Nullable User userModified) {
        updating();
        this.userModified = userModified;
        update();
    }
}
