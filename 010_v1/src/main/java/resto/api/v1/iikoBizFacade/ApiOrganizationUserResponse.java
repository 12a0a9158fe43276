/*
 * Wraps each user of an OrganizationUserResponse in an ApiOrganizationUser, in the source's
 * iteration order, and builds the whole list in the constructor.
 */
package resto.api.v1.iikoBizFacade;

import com.google.common.collect.Lists;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import resto.iikonet.rmsSettings.organizationUser.OrganizationUser;
import resto.iikonet.rmsSettings.organizationUser.OrganizationUserResponse;

public class ApiOrganizationUserResponse {
    /**
     * Starts empty, so a response with no users yields an empty list, never null. The getter
     * returns this same list.
     */
    @NotNull private final List<ApiOrganizationUser> users = Lists.newArrayList();

    public ApiOrganizationUserResponse(OrganizationUserResponse organizationUserResponse) {
        for (OrganizationUser user : organizationUserResponse.getUsers()) {
            users.add(new ApiOrganizationUser(user));
        }
    }

    @NotNull
    public List<ApiOrganizationUser> getUsers() {
        return users;
    }
}
