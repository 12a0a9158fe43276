/*
 * A named table of a section with a number and a guest capacity. The number is set only by the
 * constructors and has no setter; the capacity starts at 0 and changes only through setPlacesNum,
 * which wraps the change in updating() and update().
 */
package resto.config;

import org.jetbrains.annotations.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNumber;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;
import resto.localization.LocalizedMessages;

/**
 * Table of a restaurant section.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class Table extends LocalizableNamePersistedEntity {

    /**
     * 0 when the no-argument constructor is used.
     */
    @Updatable
    @DefaultNumber(0)
    private int number;

    /** Сколько гостей помещается за столом. */
    @Updatable
    @DefaultNumber(0)
    private int placesNum;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected Table() {
    }

    /**
     * This constructor and the next differ only in the type of the name; neither one sets
     * placesNum, which stays 0.
     */
    public Table(Guid id, @NotNull String name, int number) {
        super(id, name);
        this.number = number;
    }

    public Table(Guid id, @NotNull LocalizedMessages name, int number) {
        super(id, name);
        this.number = number;
    }

    public int getNumber() {
        return number;
    }

    public int getPlacesNum() {
        return placesNum;
    }

    public void setPlacesNum(int placesNum) {
        // Unlike the constructors, a change here goes between updating() and update().
        updating();
        this.placesNum = placesNum;
        update();
    }

    /** Number of the table (same as {@link #getNumber()}). */
    public int getNum() {
        return getNumber();
    }
}
