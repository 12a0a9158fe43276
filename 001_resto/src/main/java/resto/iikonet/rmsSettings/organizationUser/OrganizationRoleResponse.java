/*
 * Wraps the role list returned for the roles command; it starts empty and is filled through
 * getRoles().
 */
package resto.iikonet.rmsSettings.organizationUser;

import com.google.common.collect.Lists;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class OrganizationRoleResponse {

    @NotNull
    private final List<OrganizationRole> roles = Lists.newArrayList();

    @NotNull
    public List<OrganizationRole> getRoles() {
        return roles;
    }
}
