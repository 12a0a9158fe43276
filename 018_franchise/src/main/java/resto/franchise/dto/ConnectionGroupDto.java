/*
 * Immutable description of a connection group as it is sent to the franchise server. All fields
 * are final and are set once by the constructor; the class has no JAXB annotations. Each
 * department is turned into an OuterEntityInfoDto, so it travels with its id, name, class name and
 * legal person details.
 */
package resto.franchise.dto;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.chain.corporation.DepartmentEntity;

/**
 * Connection group as it is registered with the franchise server (sent as JSON).
 */
public class ConnectionGroupDto {

    private final String name;

    private final String connectionId;

    private final List<OuterEntityInfoDto> departments;

    /**
     * Both productId and licenseId may be null and are stored exactly as given.
     */
    @Nullable
    private final Integer productId;

    @Nullable
    private final String licenseId;

    private final boolean deleted;

    public ConnectionGroupDto(String name, String connectionId, @NotNull Collection<DepartmentEntity> departments,
                              @Nullable Integer productId, @Nullable String licenseId, boolean deleted) {
        this.name = name;
        this.connectionId = connectionId;
        // Collecting into a new list means that later changes to the caller's collection do not
        // reach this DTO. An empty collection gives an empty list.
        this.departments = departments.stream().map(OuterEntityInfoDto::new).collect(Collectors.toList());
        this.productId = productId;
        this.licenseId = licenseId;
        this.deleted = deleted;
    }

    public String getName() {
        return name;
    }

    public String getConnectionId() {
        return connectionId;
    }

    public List<OuterEntityInfoDto> getDepartments() {
        return departments;
    }

    @Nullable
    public Integer getProductId() {
        return productId;
    }

    @Nullable
    public String getLicenseId() {
        return licenseId;
    }

    public boolean isDeleted() {
        return deleted;
    }
}
