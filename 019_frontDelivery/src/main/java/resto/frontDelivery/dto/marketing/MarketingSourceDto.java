/*
 * Carries a marketing source as a final id and name. It can be built from raw values or copied
 * from the domain MarketingSource.
 */
package resto.frontDelivery.dto.marketing;

import org.hibernate.validator.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.Guid;
import resto.front.marketing.MarketingSource;

/**
 * A marketing source, by id and name.
 */
@DataClass
public class MarketingSourceDto {

    /**
     * Declared not null both for validation and for static analysis.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private final Guid id;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private final String name;

    /**
     * Required by ConstructorWithoutArgs; leaves id and name null.
     */
    @ConstructorWithoutArgs
    protected MarketingSourceDto() {
        this.id = null;
        this.name = null;
    }

    public MarketingSourceDto(@org.jetbrains.annotations.NotNull Guid id, @org.jetbrains.annotations.NotNull String name) {
        this.id = id;
        this.name = name;
    }

    public MarketingSourceDto(@org.jetbrains.annotations.NotNull MarketingSource marketingSource) {
        // Copies the id and name at construction, so later reassignment on the source is not
        // reflected here.
        this(marketingSource.getId(), marketingSource.getName());
    }

    @org.jetbrains.annotations.NotNull
    public Guid getId() {
        return id;
    }

    @org.jetbrains.annotations.NotNull
    public String getName() {
        return name;
    }
}
