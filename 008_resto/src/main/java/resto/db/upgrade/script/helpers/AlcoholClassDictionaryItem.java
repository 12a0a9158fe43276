package resto.db.upgrade.script.helpers;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.Guid;
import resto.localization.LocalizedMessages;

/**
 * An alcohol class of the official classification of alcoholic products, with its group.
 */
public class AlcoholClassDictionaryItem {

    @NotNull
    private final String code;
    @NotNull
    private final String name;
    @Nullable
    private final String description;
    @NotNull
    private final String groupName;
    /** The name of the {@code AlcoholType} of the group. */
    @NotNull
    private final String typeName;

    public AlcoholClassDictionaryItem(@NotNull String code, @NotNull String name, @Nullable String description,
                                      @NotNull String groupName, @NotNull String typeName) {
        this.code = code;
        this.name = name;
        this.description = description;
        this.groupName = groupName;
        this.typeName = typeName;
    }

    /** The id of the class, the same in every database. */
    @NotNull
    public Guid getId() {
        // The id comes from the code alone, so items with the same code get the same id.
        return Guid.named("AlcoholClass_" + code);
    }

    @NotNull
    public String getCode() {
        return code;
    }

    @NotNull
    public String getName() {
        return name;
    }

    /** The name is given as text, not as a resource. */
    @Nullable
    public LocalizedMessages getNameResId() {
        // Always null: callers take the name from getName.
        return null;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    /** The id of the group, the same in every database. */
    @NotNull
    public Guid getGroupId() {
        // Classes with the same group name share one group id, so the group is created once for
        // them.
        return Guid.named("AlcoholClassGroup_" + groupName);
    }

    @NotNull
    public String getGroupName() {
        return groupName;
    }

    @NotNull
    public String getTypeName() {
        return typeName;
    }
}
