/*
 * Carries an order type as a final id and name, both declared not null.
 */
package resto.frontDelivery.dto.order;

import org.hibernate.validator.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.Guid;

/**
 * An order type, by id and name.
 */
@DataClass
public class OrderTypeDto {

    /**
     * The validator and JetBrains annotations state the same not-null rule for two tools.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private final Guid id;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private final String name;

    /**
     * Required by ConstructorWithoutArgs; sets id and name to null.
     */
    @ConstructorWithoutArgs
    protected OrderTypeDto() {
        this.id = null;
        this.name = null;
    }

    public OrderTypeDto(@org.jetbrains.annotations.NotNull Guid id, @org.jetbrains.annotations.NotNull String name) {
        this.id = id;
        this.name = name;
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
