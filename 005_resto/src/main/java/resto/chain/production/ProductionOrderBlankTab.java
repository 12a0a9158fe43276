package resto.chain.production;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.hibernate.validator.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;
import resto.db.DefaultNumber;

/**
 * Named tab of a production order blank with its items.
 */
@DataClassEntityField
public class ProductionOrderBlankTab {

    @NotNull
    @org.jetbrains.annotations.NotNull
    private String name = "";

    @DefaultNumber(0)
    private int num;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private List<ProductionOrderBlankItem> blankItems = new ArrayList<>();

    @ConstructorWithoutArgs(publicInSharp = true)
    protected ProductionOrderBlankTab() {
    }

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
     * Returns a read-only view.
     */
    @org.jetbrains.annotations.NotNull
    public List<ProductionOrderBlankItem> getBlankItems() {
        return Collections.unmodifiableList(blankItems);
    }
}
