/*
 * Holds the two optional purchase codes as an immutable value: both fields are final, are set only
 * in a constructor, and either may be null.
 */
package resto.front.customer;

import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;

/**
 * The codes a public (state) organization gives its purchases: project and tender codes.
 */
@DataClassEntityField
public class CustomerPublicOrganizationDetailsInfo {

    @Nullable
    private final String projectCode;
    @Nullable
    private final String tenderCode;

    @ConstructorWithoutArgs
    protected CustomerPublicOrganizationDetailsInfo() {
        // Delegates so that the final fields get their one assignment, both null, the same as new
        // (null, null).
        this(null, null);
    }

    public CustomerPublicOrganizationDetailsInfo(@Nullable String projectCode, @Nullable String tenderCode) {
        this.projectCode = projectCode;
        this.tenderCode = tenderCode;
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
