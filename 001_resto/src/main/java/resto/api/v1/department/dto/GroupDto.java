package resto.api.v1.department.dto;

import org.jetbrains.annotations.NotNull;

import resto.api.v1.dto.IdName;
import resto.config.Group;

/**
 * A group of sections of a department: id and name.
 */
public class GroupDto extends IdName {

    public GroupDto(@NotNull Group group) {
        // Exposes the group's id as a UUID, with its name, for the JSON.
        super(group.getId().toUUID(), group.getName());
    }
}
