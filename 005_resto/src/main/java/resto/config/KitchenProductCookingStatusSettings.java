/*
 * Pairs one kitchen cooking status with the name shown for it and whether it is enabled. Only the
 * name can be read and changed here.
 */
package resto.config;

import org.hibernate.validator.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;
import resto.db.DefaultBool;

/**
 * How one kitchen cooking status is shown in a restaurant section: its name and whether it is used.
 */
@DataClassEntityField
public class KitchenProductCookingStatusSettings {

    @NotNull
    @org.jetbrains.annotations.NotNull
    private KitchenProductCookingStatus status;

    /**
     * Empty until a name is given, so it is never null when built by either constructor.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private String name = "";

    /**
     * Enabled unless the constructor is passed false; the field and its annotation both give true.
     */
    @DefaultBool(true)
    private boolean enabled = true;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected KitchenProductCookingStatusSettings() {
    }

    public KitchenProductCookingStatusSettings(@org.jetbrains.annotations.NotNull KitchenProductCookingStatus status,
                                               @org.jetbrains.annotations.NotNull String name, boolean enabled) {
        this.status = status;
        this.name = name;
        this.enabled = enabled;
    }

    @org.jetbrains.annotations.NotNull
    public String getName() {
        return name;
    }

    /**
     * Replaces the name in place; every holder of this object sees the new one.
     */
    public void setName(@org.jetbrains.annotations.NotNull String name) {
        this.name = name;
    }
}
