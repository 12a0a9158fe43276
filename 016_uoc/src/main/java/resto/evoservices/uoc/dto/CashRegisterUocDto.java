package resto.evoservices.uoc.dto;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

import resto.devices.CashRegister;

/**
 * A cash register of the restaurant as it is uploaded to UOC (JSON).
 */
public class CashRegisterUocDto {

    @NotNull
    private UUID id;
    private boolean deleted;
    private int revision;

    /**
     * Keeps only id, deletion flag and revision. Deleted registers are converted too, marked by
     * the flag.
     */
    @NotNull
    public static CashRegisterUocDto convert(@NotNull CashRegister entity) {
        final CashRegisterUocDto dto = new CashRegisterUocDto();
        dto.id = entity.getId().toUUID();
        dto.deleted = entity.isDeleted();
        dto.revision = entity.getRevision();
        return dto;
    }
}
