/*
 * Holds the project and tender codes of a public organization, copied from the front customer's
 * details into final fields that may each be null.
 */
package resto.customer;

import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.front.customer.CustomerPublicOrganizationDetailsInfo;

/**
 * The codes a public (state) organization gives its purchases: project and tender codes.
 */
@DataClass
public class CustomerPublicOrganizationDetailsInfoDto {

    @Nullable
    private final String projectCode;
    @Nullable
    private final String tenderCode;

    /**
     * Both codes stay null here. The fields are final and the class has no setters, so only the
     * constructors fill them.
     */
    @ConstructorWithoutArgs
    protected CustomerPublicOrganizationDetailsInfoDto() {
        this(null, null);
    }

    private CustomerPublicOrganizationDetailsInfoDto(@Nullable String projectCode, @Nullable String tenderCode) {
        this.projectCode = projectCode;
        this.tenderCode = tenderCode;
    }

    /**
     * Reads both codes from the info once, so later changes to the info do not reach this object.
     */
    public CustomerPublicOrganizationDetailsInfoDto(@org.jetbrains.annotations.NotNull CustomerPublicOrganizationDetailsInfo info) {
        this(info.getProjectCode(), info.getTenderCode());
    }

    @Nullable
    public String getProjectCode() {
        return projectCode;
    }

    @Nullable
    public String getTenderCode() {
        return tenderCode;
    }
}
