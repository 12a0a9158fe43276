package resto.api.v1.employees.dto;

import org.jetbrains.annotations.NotNull;

import resto.api.v1.dto.IdName;
import resto.front.User;

/**
 * An employee (user): id and name.
 */
public class Employee extends IdName {

    public Employee(@NotNull User user) {
        // Exposes the user's id as a UUID, with its name, for the JSON.
        super(user.getId().toUUID(), user.getName());
    }
}
