package resto.config;

import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNumber;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;
import resto.franchise.FranchiseReplicatableNamedEntity;
import resto.localization.LocalizedMessages;

/**
 * Type of place where products are cooked (kitchen, bar...). Restaurant sections map each type to
 * the section that cooks it.
 */
@XmlRootElement
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class CookingPlaceType extends FranchiseReplicatableNamedEntity {

    /** Usual cooking time of products cooked at this place, milliseconds. */
    @Updatable
    @DefaultNumber(0)
    private long defaultCookingTimeMillis;

    /** Cooking time of products cooked at this place in the peak hours, milliseconds. */
    @Updatable
    @DefaultNumber(0)
    private long defaultCookingTimePeakMillis;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected CookingPlaceType() {
    }

    /**
     * Not saved here, unlike the LocalizedMessages form. The peak time starts at 0 in both forms.
     */
    public CookingPlaceType(Guid id, @NotNull String name, long defaultCookingTimeMillis) {
        super(id, name);
        this.defaultCookingTimeMillis = defaultCookingTimeMillis;
    }

    /**
     * Makes the cooking place type and saves it.
     */
    public CookingPlaceType(Guid id, @NotNull LocalizedMessages name, long defaultCookingTimeMillis) {
        super(id, name);
        this.defaultCookingTimeMillis = defaultCookingTimeMillis;
        save();
    }

    public long getDefaultCookingTimeMillis() {
        return defaultCookingTimeMillis;
    }

    /**
     * No range check. Zero and negative values are stored as given. Fifteen minutes is 900000.
     */
    public void setDefaultCookingTimeMillis(long defaultCookingTimeMillis) {
        updating();
        this.defaultCookingTimeMillis = defaultCookingTimeMillis;
        update();
    }

    public long getDefaultCookingTimePeakMillis() {
        return defaultCookingTimePeakMillis;
    }

    /**
     * Peak time is kept apart from the usual time and can differ from it.
     */
    public void setDefaultCookingTimePeakMillis(long defaultCookingTimePeakMillis) {
        updating();
        this.defaultCookingTimePeakMillis = defaultCookingTimePeakMillis;
        update();
    }
}
