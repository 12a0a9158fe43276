/*
 * Copies a Conception's id, name and code into final fields, turning the id into a UUID.
 */
package resto.iikonet.orders;

import java.util.UUID;

import resto.config.Conception;

public class ConceptionInfo {
    private final UUID id;
    private final String name;
    private final String code;

    public ConceptionInfo(Conception conception) {
        // A null id from the Conception would throw here when toUUID is called on it.
        this.id = conception.getId().toUUID();
        this.name = conception.getName();
        this.code = conception.getCode();
    }
}
