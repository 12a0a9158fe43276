/*
 * Lists the duplicate-search choices, each carrying a fixed set of DocumentResolvingType values
 * that get returns as is.
 */
package resto.transfer.settings;

import java.util.Collections;
import java.util.Set;

import resto.localization.enums.LocalizableName;

/**
 * Варианты стратегии нахождения дубликатов.
 */
public enum DocumentResolvingTypeSet implements LocalizableName {
    /**
     * A null set, unlike the empty and single-element sets below, carries no fields at all, so
     * callers of get must test for null before iterating.
     */
    USE_CONFIG(null, "проверить другие поля согласно конфигурации mapping-config.xml"),
    FIND_BY_NUMBER_ONLY(Collections.<DocumentResolvingType>emptySet(), "всегда обновлять"),
    CREATE_NEW(Collections.singleton(DocumentResolvingType.CreateNew), "всегда создавать новый документ");

    private final Set<DocumentResolvingType> documentResolvingTypes;

    DocumentResolvingTypeSet(Set<DocumentResolvingType> documentResolvingTypes, String name) {
        this.documentResolvingTypes = documentResolvingTypes;
    }

    @SuppressWarnings("ReturnOfCollectionOrArrayField")
    public Set<DocumentResolvingType> get() {
        return documentResolvingTypes;
    }
}
