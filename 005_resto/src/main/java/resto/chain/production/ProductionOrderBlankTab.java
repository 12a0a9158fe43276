/*
 * Named, numbered tab of a blank, holding a mutable list of blank items and an optional id of the
 * store they are ordered to. getBlankItems returns the backing list itself, so callers change the
 * tab's items through it. getStoreUuid converts the stored id for callers that need a UUID.
 */
package resto.chain.production;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;
import resto.db.DefaultNull;
import resto.db.DefaultNumber;
import resto.db.Guid;

/**
 * Named tab of a production order blank with its items.
 */
@DataClassEntityField
public class ProductionOrderBlankTab {

    /**
     * Starts as an empty string, so an instance made by the no-argument constructor still has a
     * non-null name.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private String name = "";

    @DefaultNumber(0)
    private int num;

    /**
     * Starts empty; the list is handed out by getBlankItems without copying.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private List<ProductionOrderBlankItem> blankItems = new ArrayList<>();

    /** Store the products of the tab are ordered to. */
    @DefaultNull
    @Nullable
    private Guid storeId;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected ProductionOrderBlankTab() {
    }

    public ProductionOrderBlankTab(@org.jetbrains.annotations.NotNull String name, int num, @Nullable Guid storeId) {
        this.name = name;
        this.num = num;
        this.storeId = storeId;
    }

    /**
     * Leaves storeId null, so getStoreUuid returns null for such a tab.
     */
    public ProductionOrderBlankTab(@org.jetbrains.annotations.NotNull String name, int num) {
        this.name = name;
        this.num = num;
    }

    @org.jetbrains.annotations.NotNull
    public String getName() {
        return name;
    }

    public int getNum() {
        return num;
    }

    /**
     * Returns the live list.
     */
    @org.jetbrains.annotations.NotNull
    public List<ProductionOrderBlankItem> getBlankItems() {
        return blankItems;
    }

    @Nullable
    public UUID getStoreUuid() {
        // A missing store gives null instead of calling toUUID on null.
        return storeId == null ? null : storeId.toUUID();
    }
}
