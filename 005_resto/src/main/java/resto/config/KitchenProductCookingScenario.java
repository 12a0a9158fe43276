/*
 * Bundles one KitchenProductCookingStatusSettings for each of the eight values of
 * KitchenProductCookingStatus, from queued through four cooking stages to completed and served.
 * The public constructor takes all eight in that same order, and only the settings for the fourth
 * cooking stage and for completed can be read back here. The getters hand out the stored objects
 * themselves, so renaming one through setName changes this scenario.
 */
package resto.config;

import org.hibernate.validator.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;

/**
 * Settings of every kitchen cooking status of a restaurant section, from queued to served.
 */
@DataClassEntityField
public class KitchenProductCookingScenario {

    /**
     * Settings of the first status an item has on the kitchen.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private KitchenProductCookingStatusSettings queuedSettings;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private KitchenProductCookingStatusSettings readyForCookingSettings;

    /**
     * cooking1Settings to cooking4Settings cover the four cooking stages in their order.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private KitchenProductCookingStatusSettings cooking1Settings;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private KitchenProductCookingStatusSettings cooking2Settings;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private KitchenProductCookingStatusSettings cooking3Settings;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private KitchenProductCookingStatusSettings cooking4Settings;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private KitchenProductCookingStatusSettings completedSettings;

    /**
     * Settings of the last status, once the item is served.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private KitchenProductCookingStatusSettings servedSettings;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected KitchenProductCookingScenario() {
    }

    /**
     * All eight parameters have the same type, so swapping two of them still compiles; each
     * argument is stored as given, with nothing comparing the status it carries to its slot.
     */
    public KitchenProductCookingScenario(@org.jetbrains.annotations.NotNull KitchenProductCookingStatusSettings queuedSettings,
                                         @org.jetbrains.annotations.NotNull KitchenProductCookingStatusSettings readyForCookingSettings,
                                         @org.jetbrains.annotations.NotNull KitchenProductCookingStatusSettings cooking1Settings,
                                         @org.jetbrains.annotations.NotNull KitchenProductCookingStatusSettings cooking2Settings,
                                         @org.jetbrains.annotations.NotNull KitchenProductCookingStatusSettings cooking3Settings,
                                         @org.jetbrains.annotations.NotNull KitchenProductCookingStatusSettings cooking4Settings,
                                         @org.jetbrains.annotations.NotNull KitchenProductCookingStatusSettings completedSettings,
                                         @org.jetbrains.annotations.NotNull KitchenProductCookingStatusSettings servedSettings) {
        this.queuedSettings = queuedSettings;
        this.readyForCookingSettings = readyForCookingSettings;
        this.cooking1Settings = cooking1Settings;
        this.cooking2Settings = cooking2Settings;
        this.cooking3Settings = cooking3Settings;
        this.cooking4Settings = cooking4Settings;
        this.completedSettings = completedSettings;
        this.servedSettings = servedSettings;
    }

    /**
     * Returns the stored object, not a copy.
     */
    @org.jetbrains.annotations.NotNull
    public KitchenProductCookingStatusSettings getCooking4Settings() {
        return cooking4Settings;
    }

    @org.jetbrains.annotations.NotNull
    public KitchenProductCookingStatusSettings getCompletedSettings() {
        return completedSettings;
    }
}
