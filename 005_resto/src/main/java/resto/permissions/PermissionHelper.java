package resto.permissions;

import org.jetbrains.annotations.NotNull;

import resto.DisplayableException;
import resto.caller.TerminalSessionImpl;
import resto.front.User;
import resto.localization.generated.RestoServerErrors;

/**
 * Checks of the current user's rights in service methods.
 */
public class PermissionHelper {

    private PermissionHelper() {
    }

    /**
     * Fails unless the user of the current session has the permission.
     */
    public static void checkPermission(@NotNull Permission permission) {
        final User user = TerminalSessionImpl.getUserSafe();
        if (user == null) {
            throw DisplayableException.error(RestoServerErrors.Permission_Denied_Unauthorized, permission.getCode());
        }
        if (!TerminalSessionImpl.checkPermission(permission)) {
            throw DisplayableException.error(RestoServerErrors.Permission_denied, permission.getCode());
        }
    }
}
