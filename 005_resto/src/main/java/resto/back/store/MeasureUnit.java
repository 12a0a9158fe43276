package resto.back.store;

import java.util.Locale;

import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultBool;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.LocalizableValue;
import resto.db.RootCachedEntity;
import resto.db.loaders.PersistedEntityLoader;
import resto.franchise.FranchiseReplicatableNamedEntity;
import resto.localization.LocalizedMessages;

/**
 * Unit in which amounts of a product are measured (kg, l, portion...).
 */
@XmlRootElement
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class MeasureUnit extends FranchiseReplicatableNamedEntity {

    /** Системная единица (создана при установке, см. {@link SystemMeasureUnit}). */
    private boolean system;

    /** Имя системной единицы: имя константы {@link SystemMeasureUnit} в нижнем регистре. */
    @DefaultNull
    @Nullable
    private String systemName;

    /** Код единицы по ОКЕИ (166 - кг, 112 - л, 796 - шт). */
    @DefaultNull
    @Nullable
    private String code;

    /** Whether the unit is a base one (kg, l): amounts in it need no unit weight. */
    @DefaultBool(false)
    private boolean mainUnit;

    /** The full name of the unit; null for a unit that has only its name. */
    @DefaultNull
    @Nullable
    private LocalizableValue fullName;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected MeasureUnit() {
    }

    public MeasureUnit(Guid id, @NotNull String name) {
        super(id, name);
    }

    public MeasureUnit(Guid id, @NotNull LocalizedMessages name) {
        super(id, name);
    }

    /**
     * Makes the measure unit and saves it.
     *
     * @param shortName the name of the unit, as it stands by amounts
     * @param fullName  the full name of the unit
     */
    public MeasureUnit(Guid id, @NotNull LocalizedMessages shortName, @NotNull LocalizedMessages fullName) {
        super(id, shortName);
        this.fullName = new LocalizableValue(fullName);
        save();
    }

    public boolean getSystem() {
        return system;
    }

    /** Системная единица, которой является эта, или null для несистемной. */
    @Nullable
    public SystemMeasureUnit getSystemMeasureUnit() {
        return system && systemName != null ? SystemMeasureUnit.valueOf(systemName.toUpperCase(Locale.ROOT)) : null;
    }

    @Nullable
    public String getCode() {
        return code;
    }

    /**
     * The full name of the unit in the local language; its name for a unit that has no full name.
     */
    @NotNull
    public String getFullNameLocal() {
        return fullName != null ? fullName.getValue() : getName();
    }

    public void setSystem(boolean system) {
        updating();
        this.system = system;
        update();
    }

    @Nullable
    public String getSystemName() {
        return systemName;
    }

    public void setSystemName(@Nullable String systemName) {
        updating();
        this.systemName = systemName;
        update();
    }

    public void setCode(@Nullable String code) {
        updating();
        this.code = code;
        update();
    }

    public boolean isMainUnit() {
        return mainUnit;
    }

    public void setMainUnit(boolean mainUnit) {
        updating();
        this.mainUnit = mainUnit;
        update();
    }
}
