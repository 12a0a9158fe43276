/*
 * Holds an id and an optional name that never change after construction; GroupDto and Employee
 * extend it with their entity's id and name.
 */
package resto.api.v1.dto;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * An id and the name it stands for.
 */
public class IdName {
    private final UUID id;
    @Nullable
    private final String name;

    /**
     * Neither argument is checked for null.
     */
    public IdName(UUID id, @Nullable String name) {
        this.id = id;
        this.name = name;
    }

    public UUID getId() {
        return id;
    }

    @Nullable
    public String getName() {
        return name;
    }
}
