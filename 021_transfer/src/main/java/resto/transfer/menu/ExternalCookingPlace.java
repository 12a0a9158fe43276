/*
 * Maps a cooking place between its numeric external id, name and default cooking time in seconds
 * and the stored CookingPlaceType. Export returns null when the place has no integer external key.
 * Import first finds or creates the place through the strategy's cache, matching by id and name
 * mappings and then by case-insensitive name over all stored places. It then restores a deleted
 * place, copies the name and time, and reports through onInitialized whether anything changed.
 */
package resto.transfer.menu;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

import resto.config.CookingPlaceType;
import resto.core.RestoServiceLocator;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.transfer.ExportContext;
import resto.transfer.ExportNotFoundBehavior;
import resto.transfer.ImportResolvingStrategy;
import resto.transfer.mappings.EntityMappingElementIdentifier;
import resto.transfer.mappings.EntityNameIdentifier;
import resto.transfer.mappings.MappingArgs;

/**
 * Внешняя сущность цеха.
 */

@DataClass
public class ExternalCookingPlace {

    private int id;
    private String name;

    @DefaultNull
    private Integer defaultCookingTimeSec;

    /**
     * Конструктор
     */
    public ExternalCookingPlace() {

    }

    public ExternalCookingPlace(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @Nullable
    public static ExternalCookingPlace toExternal(CookingPlaceType cookingPlace, ExportContext mapping) {
        ExternalCookingPlace extCookingPlace = new ExternalCookingPlace();

        // A place without an integer external key is left out of the export, and the caller gets
        // null.
        Integer key = mapping.getIntegerExternalKey(cookingPlace, ExportNotFoundBehavior.RETURN_NULL);
        if (key == null) {
            return null;
        }
        extCookingPlace.id = key;

        extCookingPlace.name = cookingPlace.getName();
        // Milliseconds are cut down to whole seconds, so 90500 ms exports as 90.
        extCookingPlace.defaultCookingTimeSec = (int) (cookingPlace.getDefaultCookingTimeMillis() / 1000);
        return extCookingPlace;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CookingPlaceType toInternal(ImportResolvingStrategy resolvingStrategy) {
        boolean changed = false;

        // The numeric id is turned into a string because the mapping identifiers are keyed by
        // string.
        CookingPlaceType cookingPlace = getOrCreateCookingPlace(String.valueOf(id), name, resolvingStrategy);

        if (cookingPlace.isDeleted()) { // если цех существовал в базе, но был помечен как удаленный
            changed = true;
            cookingPlace.setDeleted(false); // восстанавливаем его
        }
        // setNameLocal runs only when the name differs, so an unchanged import leaves the changed
        // flag false.
        if (!Objects.equal(name, cookingPlace.getName())) {
            changed = true;
            cookingPlace.setNameLocal(name);
        }
        if (defaultCookingTimeSec != null) {
            // Seconds become milliseconds, so 90 becomes 90000; a null value keeps the stored
            // time.
            int newDefaultCookingTime = defaultCookingTimeSec * 1000;
            if (newDefaultCookingTime != cookingPlace.getDefaultCookingTimeMillis()) {
                changed = true;
                cookingPlace.setDefaultCookingTimeMillis(newDefaultCookingTime);
            }
        }
        // The changed flag tells the strategy whether this import modified the place.
        resolvingStrategy.onInitialized(cookingPlace, changed);
        return cookingPlace;
    }

    private static MappingArgs getMappingArgs(String id) {
        return MappingArgs.create(EntityMappingElementIdentifier.add(CookingPlaceType.class, String.valueOf(id)));
    }

    /**
     * Получение уже существующего или создание нового цеха
     */
    public static CookingPlaceType getOrCreateCookingPlace(@NotNull String id, @Nullable String name, @NotNull ImportResolvingStrategy resolvingStrategy) {
        //список инициализированных цехов
        List<CookingPlaceType> inited = Lists.newArrayList();
        // The factory runs only when the mapping lookups find nothing; it then takes the first
        // stored place whose name matches case-insensitively, or else creates a place with an
        // empty name and zero time that toInternal fills in afterwards.
        CookingPlaceType result = resolvingStrategy.getOrCreateCachedEntity(CookingPlaceType.class, getMappingArgs(id, name),
                () -> {
                    // цех не найден в возможных маппингах, попробуем найти его по имени
                    if (StringUtils.hasText(name)) {
                        for (CookingPlaceType dbCook : RestoServiceLocator.get(EntityManager.class).getAll(CookingPlaceType.class)) {
                            if (dbCook.getName().equalsIgnoreCase(name)) {
                                inited.add(dbCook);
                                return dbCook; // цех найден в базе, используем его
                            }
                        }
                    }
                    // к данному моменту цех ни по id, ни по имени не найден в базе, создаем новый
                    return new CookingPlaceType(Guid.next(), "", 0);
                }, true);
        // Places matched by name are reported as initialized after the cached lookup returns, and
        // the list carries them out of the lambda; a newly created place is not reported here.
        for (CookingPlaceType placeType : inited) {
            resolvingStrategy.onInitialized(placeType);
        }
        return result;
    }

    @NotNull
    public static MappingArgs getMappingArgs(@NotNull String id, @Nullable String name) {
        // The name identifier is added even when the name is null.
        return MappingArgs.create(EntityMappingElementIdentifier.add(CookingPlaceType.class, id))
                .add(EntityNameIdentifier.add(name));
    }

    public void setDefaultCookingTimeSec(Integer defaultCookingTimeSec) {
        this.defaultCookingTimeSec = defaultCookingTimeSec;
    }
}
