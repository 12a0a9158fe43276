/*
 * Flat copy of a delivery terminal, built by the static convert method, which reads each property
 * of a DeliveryTerminal and turns its wrapped identifiers into plain UUIDs. Optional references
 * become null instead of failing, while the id must be present. The getters and setters are plain
 * field access, so an instance made with the default constructor has a null id and customName
 * until they are set.
 */
package resto.evoservices.uoc.dto;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.delivery.terminal.DeliveryTerminal;

public class DeliveryTerminalUocDto {
    /**
     * Annotated as non-null but starts null on a freshly constructed instance; convert always sets
     * it from the source terminal.
     */
    @NotNull
    private UUID id;
    /**
     * Null when the delivery terminal has no linked terminal; otherwise it holds that terminal's
     * id.
     */
    @Nullable
    private UUID terminalId;
    private boolean registered;
    private boolean deleted;
    private String name;
    @NotNull
    private String customName;
    @Nullable
    private UUID departmentEntityId;
    @Nullable
    private UUID groupId;
    private String fullRMSVersion;
    @Nullable
    private String address;
    @Nullable
    private String technicalInformation;
    /**
     * Copied unchanged from the source terminal, and 0 until set.
     */
    private int revision;

    @NotNull
    public UUID getId() {
        return id;
    }

    public void setId(@NotNull UUID id) {
        this.id = id;
    }

    @Nullable
    public UUID getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(@Nullable UUID terminalId) {
        this.terminalId = terminalId;
    }

    public boolean isRegistered() {
        return registered;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @NotNull
    public String getCustomName() {
        return customName;
    }

    public void setCustomName(@NotNull String customName) {
        this.customName = customName;
    }

    @Nullable
    public UUID getDepartmentEntityId() {
        return departmentEntityId;
    }

    public void setDepartmentEntityId(@Nullable UUID departmentEntityId) {
        this.departmentEntityId = departmentEntityId;
    }

    @Nullable
    public UUID getGroupId() {
        return groupId;
    }

    public void setGroupId(@Nullable UUID groupId) {
        this.groupId = groupId;
    }

    public String getFullRMSVersion() {
        return fullRMSVersion;
    }

    public void setFullRMSVersion(String fullRMSVersion) {
        this.fullRMSVersion = fullRMSVersion;
    }

    @Nullable
    public String getAddress() {
        return address;
    }

    public void setAddress(@Nullable String address) {
        this.address = address;
    }

    @Nullable
    public String getTechnicalInformation() {
        return technicalInformation;
    }

    public void setTechnicalInformation(@Nullable String technicalInformation) {
        this.technicalInformation = technicalInformation;
    }

    public int getRevision() {
        return revision;
    }

    public void setRevision(int revision) {
        this.revision = revision;
    }

    /**
     * Copies the source field by field; the name, custom name, version, address and technical
     * information strings are passed through as given, including null values.
     */
    public static DeliveryTerminalUocDto convert(DeliveryTerminal deliveryTerminal) {
        final DeliveryTerminalUocDto dto = new DeliveryTerminalUocDto();
        // Unwraps the id with no null check, so the source must have an id or this line throws
        // NullPointerException.
        dto.setId(deliveryTerminal.getId().toUUID());
        // A missing terminal maps to a null terminalId; for example, a delivery terminal linked to
        // terminal T yields T's id as a UUID.
        dto.setTerminalId((deliveryTerminal.getTerminal() == null) ? null : deliveryTerminal.getTerminal().getId().toUUID());
        dto.setRegistered(deliveryTerminal.isRegistered());
        dto.setDeleted(deliveryTerminal.isDeleted());
        dto.setName(deliveryTerminal.getName());
        dto.setCustomName(deliveryTerminal.getCustomName());
        // Uses the same null-guarded unwrapping as the terminal id, here for the department entity
        // and on the next line for the group.
        dto.setDepartmentEntityId((deliveryTerminal.getDepartmentEntityId() == null) ? null : deliveryTerminal.getDepartmentEntityId().toUUID());
        dto.setGroupId((deliveryTerminal.getGroupId() == null) ? null : deliveryTerminal.getGroupId().toUUID());
        dto.setFullRMSVersion(deliveryTerminal.getFullRMSVersion());
        dto.setAddress(deliveryTerminal.getAddress());
        dto.setTechnicalInformation(deliveryTerminal.getTechnicalInformation());
        dto.setRevision(deliveryTerminal.getRevision());

        return dto;
    }
}
