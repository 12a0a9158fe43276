/*
 * Holds the string values used in clientType fields, plus case-insensitive checks that group
 * related values. Each check passes the input and one constant to isValidClientType, and several
 * checks OR two or more of those calls together. A null input gives false instead of an error. ALL
 * is not included in ALL_CLIENT_TYPES.
 */
package resto;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Список значений для однотипных полей {@code clientType}.
 */
public final class ClientTypes
{
    public final static String FRONT_FF = "FRONT_FF";
    public final static String FRONT_TS = "FRONT_TS";
    public final static String BACK = "BACK";
    public final static String CHAIN = "CHAIN";
    public final static String SERVER = "SERVER";
    public final static String INTEGRATION = "INTEGRATION";
    public final static String DELIVERY = "DELIVERY";
    public final static String INTEGRATION_LIGHT = "INTEGRATION_LIGHT";
    public final static String UPDATER = "UPDATER";
    public final static String RESTAPI = "RESTAPI";

    // внутренняя фигня
    public final static String ALL = "ALL";

    /** список типов клиентов */
    public final static String[] ALL_CLIENT_TYPES = new String[] {
        FRONT_FF,
        FRONT_TS,
        BACK,
        CHAIN,
        SERVER,
        INTEGRATION,
        INTEGRATION_LIGHT,
        DELIVERY,
        UPDATER,
        RESTAPI,
    };

    /**
     * The comparison is called on the non-null constant, so a null source returns false, and a
     * value such as "back" matches BACK.
     */
    private static boolean isValidClientType(@Nullable String sourceClientType, @NotNull String destinationClientType) {
        return destinationClientType.equalsIgnoreCase(sourceClientType);
    }

    public static boolean isBack(@Nullable String value) {
        return isValidClientType(value, BACK);
    }
    public static boolean isFront(@Nullable String value) {
        // Either front variant counts, so both "FRONT_FF" and "front_ts" give true.
        return isValidClientType(value, FRONT_FF) || isValidClientType(value, FRONT_TS);
    }
    public static boolean isIntegration(@Nullable String value) {
        // INTEGRATION_LIGHT also counts as an integration client.
        return isValidClientType(value, INTEGRATION) || isValidClientType(value, INTEGRATION_LIGHT);
    }
    public static boolean isUpdater(@Nullable String value) {
        return isValidClientType(value, UPDATER);
    }
    public static boolean isServer(@Nullable String value) {
        return isValidClientType(value, SERVER);
    }
    public static boolean isDelivery(@Nullable String value) {
        return isValidClientType(value, DELIVERY);
    }

    /**
     * True for back, for either front variant and for delivery; for example, "SERVER",
     * "INTEGRATION" and null all give false.
     */
    public static boolean isHumanInteractionClient(@Nullable String value) {
        return isBack(value) || isFront(value) || isDelivery(value);
    }
}
