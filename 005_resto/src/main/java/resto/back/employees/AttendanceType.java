package resto.back.employees;

import java.math.BigDecimal;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultBool;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.LocalizableValue;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;
import resto.localization.LocalizedMessages;

/**
 * Type of an attendance entry (work, vacation, sick leave...): whether it means presence, the pay
 * coefficient, its colour in the time sheet and its short name. The system type is the default.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class AttendanceType extends LocalizableNamePersistedEntity {

    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private LocalizableValue shortName;

    /** Pay coefficient of the hours of the type. */
    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private BigDecimal payKoeff;

    /**
     * Colour of the type in the time sheet, kept as an int.
     */
    @Updatable
    private int color;

    /** True for presence, false for absence. */
    @Updatable
    @DefaultBool(true)
    private boolean status;

    /**
     * Not updatable, so whether a type is the system default is fixed when it is made.
     */
    @DefaultBool(false)
    private boolean system;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected AttendanceType() {
        // Left null for the persistence layer; getPayKoeffAsPercent allows for a null payKoeff.
        shortName = null;
        payKoeff = null;
    }

    public AttendanceType(Guid id, @org.jetbrains.annotations.NotNull LocalizedMessages name,
                          @org.jetbrains.annotations.NotNull LocalizedMessages shortName,
                          @org.jetbrains.annotations.NotNull BigDecimal payKoeff, int color, boolean status, boolean system) {
        super(id, name);
        // Wrapped so that the short name is localizable like the name.
        this.shortName = new LocalizableValue(shortName);
        this.payKoeff = payKoeff;
        this.color = color;
        this.status = status;
        this.system = system;
    }

    /** True when the type means presence at work. */
    public boolean getStatus() {
        return status;
    }

    /** True for the predefined default type. */
    public boolean getSystem() {
        return system;
    }

    /** The pay coefficient in whole percent (1.5 gives 150); 0 when not set. */
    public int getPayKoeffAsPercent() {
        // intValue drops the fraction: 1.255 gives 125, not 126.
        return payKoeff == null ? 0 : payKoeff.multiply(BigDecimal.valueOf(100)).intValue();
    }
}
