/*
 * Identifies a counterpart server's connection group by its connection id and name, for JAXB XML.
 * Equality and the hash both use the two fields. So two DTOs with the same connection id but
 * different names count as different, for example in a set.
 */
package resto.franchise.dto;

import com.google.common.base.MoreObjects;

import java.util.Objects;
import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

import org.jetbrains.annotations.NotNull;

import resto.franchise.ConnectionGroup;

/**
 * Connection group of the counterpart server, by its connection id and name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class CounteragentConnectionGroupDto {

    private UUID connectionId;

    private String name;

    @SuppressWarnings("unused")
    private CounteragentConnectionGroupDto() {
    }

    /**
     * The group must already have a connection id. The constructor calls toUUID on it with no null
     * check, so a group with a null id fails here.
     */
    public CounteragentConnectionGroupDto(@NotNull ConnectionGroup connectionGroup) {
        this.connectionId = connectionGroup.getConnectionId().toUUID();
        this.name = connectionGroup.getName();
    }

    public UUID getConnectionId() {
        return connectionId;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CounteragentConnectionGroupDto that = (CounteragentConnectionGroupDto) o;
        return Objects.equals(connectionId, that.connectionId) && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(connectionId, name);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("connectionId", connectionId).add("name", name).toString();
    }
}
