package resto.back.store;

/**
 * Entity that may be a system one: created by the server itself rather than by a user.
 */
public interface WithSystem {

    boolean isSystem();
}
