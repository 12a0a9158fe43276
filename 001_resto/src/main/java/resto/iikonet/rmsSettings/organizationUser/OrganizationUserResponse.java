/*
 * Wraps the user list returned for the courier and employee queries; it starts empty and is filled
 * through getUsers().
 */
package resto.iikonet.rmsSettings.organizationUser;

import com.google.common.collect.Lists;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class OrganizationUserResponse {

    @NotNull
    private final List<OrganizationUser> users = Lists.newArrayList();

    @NotNull
    public List<OrganizationUser> getUsers() {
        return users;
    }
}
