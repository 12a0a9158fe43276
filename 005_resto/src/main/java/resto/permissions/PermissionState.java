package resto.permissions;

/**
 * State of a permission in a role: a role grants the permission only when it is ALLOW.
 */
public enum PermissionState {
    ALLOW
}
