/*
 * Defines the application's error codes, each tied to an ErrorGroup that classifies it. The string
 * code is the constant's own name, so constants declared without an argument, such as RMS_36365_1,
 * land in the default ERROR group, while the others pass CONNECT, BACK, BACK_WARN or FATAL
 * explicitly.
 */
package resto;

import org.jetbrains.annotations.NotNull;

public enum Err implements ErrorCode {

    CONNECT_ASSIGNATION(ErrorGroup.CONNECT),
    CONNECT_EGAIS_UTM(ErrorGroup.CONNECT),
    CONNECT_EGAIS_PROXY(ErrorGroup.CONNECT),
    CONNECT_FRANCHISE(ErrorGroup.CONNECT),
    CONNECT_KONTUR_FTP(ErrorGroup.CONNECT),
    CONNECT_SERVER_RPC(ErrorGroup.CONNECT),
    CONNECT_RMS_44702_3(ErrorGroup.CONNECT),
    API_SERVER_TOO_OLD(ErrorGroup.BACK),

    RMS_33099_1, // id ссылается на несуществующие другой id
    RMS_33099_2, // id == null
    RMS_33099_3, // id == this

    RMS_36365_1,
    RMS_36365_2,

    RMS_38584_1,

    RMS_40762_1,

    RMS_40864_1(ErrorGroup.CONNECT),
    RMS_40864_2(ErrorGroup.CONNECT),
    RMS_40864_3(ErrorGroup.CONNECT),
    RMS_40864_4(ErrorGroup.CONNECT),
    RMS_40864_5(ErrorGroup.CONNECT),
    RMS_40864_6(ErrorGroup.CONNECT),
    RMS_40864_8(ErrorGroup.CONNECT),
    RMS_40864_9(ErrorGroup.CONNECT),

    RMS_41715_1,

    RMS_42393_1,

    RMS_43751_1(ErrorGroup.BACK),

    RMS_44702_1,

    RMS_44702_2(ErrorGroup.BACK_WARN),

    RMS_48313_1(ErrorGroup.BACK),

    RMS_49271_1(ErrorGroup.BACK),
    RMS_49271_2(ErrorGroup.BACK),
    RMS_49271_3(ErrorGroup.BACK),

    RMS_49293_1(ErrorGroup.BACK),

    RMS_52419_1,
    RMS_52419_2,

    RMS_54628,

    FATAL_LICENSE(ErrorGroup.FATAL),
    FATAL_MEMORY(ErrorGroup.FATAL),
    FATAL_LOCALE(ErrorGroup.FATAL),
    ;

    /**
     * Never null, because both constructors assign it.
     */
    @NotNull
    private final ErrorGroup errorGroup;

    /**
     * Used by every constant written without parentheses, giving it the ERROR group.
     */
    Err() {
        this.errorGroup = ErrorGroup.ERROR;
    }

    Err(@NotNull ErrorGroup errorGroup) {
        this.errorGroup = errorGroup;
    }

    @Override
    @NotNull
    public String getErrorCode() {
        // name() returns the identifier exactly as declared, e.g. "RMS_33099_2", so renaming a
        // constant changes the code string that callers receive.
        return this.name();
    }

    @Override
    @NotNull
    public ErrorGroup getErrorGroup() {
        return this.errorGroup;
    }
}
