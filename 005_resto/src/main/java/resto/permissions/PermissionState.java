package resto.permissions;

import resto.db.DataClass;

/**
 * State of a permission in a role: a role grants the permission only when it is ALLOW.
 */
@DataClass
public enum PermissionState {
    /**
     * The single state there is, and the only one that grants.
     */
    ALLOW
}
