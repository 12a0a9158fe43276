package resto.back.store;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.loaders.PersistedEntityLoader;
import resto.localization.LocalizedMessages;

/**
 * Unit in which amounts of a product are measured (kg, l, portion...).
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class MeasureUnit extends LocalizableNamePersistedEntity {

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

    @ConstructorWithoutArgs(publicInSharp = true)
    protected MeasureUnit() {
    }

    public MeasureUnit(Guid id, @NotNull String name) {
        super(id, name);
    }

    public MeasureUnit(Guid id, @NotNull LocalizedMessages name) {
        super(id, name);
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
}
