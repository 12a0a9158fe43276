/*
 * Carries a terminal's time-zone description: an optional tzId, a required windowsId and two
 * DeliveryTerminalTimeZoneCheckInfoDto values named current and future. Instances are built either
 * through the full constructor or through the protected no-argument one followed by setters.
 */
package resto.frontDelivery.dto.terminal;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;

@DataClass
public class DeliveryTerminalTimeZoneInfoDto {
    /**
     * May be null; it is the only field without a not-null mark, and toString prints it as null in
     * that case.
     */
    @Nullable
    private String tzId;
    /**
     * Marked for both the Hibernate validator and JetBrains null checks, but neither the
     * constructor nor the setter checks it.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private String windowsId;
    @NotNull
    @org.jetbrains.annotations.NotNull
    private DeliveryTerminalTimeZoneCheckInfoDto current;
    @NotNull
    @org.jetbrains.annotations.NotNull
    private DeliveryTerminalTimeZoneCheckInfoDto future;

    /**
     * Leaves every field null, so windowsId, current and future meet their not-null marks only
     * once their setters have run.
     */
    @ConstructorWithoutArgs
    protected DeliveryTerminalTimeZoneInfoDto() {
    }

    public DeliveryTerminalTimeZoneInfoDto(@Nullable String tzId, @org.jetbrains.annotations.NotNull String windowsId, @org.jetbrains.annotations.NotNull DeliveryTerminalTimeZoneCheckInfoDto current, @org.jetbrains.annotations.NotNull DeliveryTerminalTimeZoneCheckInfoDto future) {
        this.tzId = tzId;
        this.windowsId = windowsId;
        this.current = current;
        this.future = future;
    }

    @Nullable
    public String getTzId() {
        return tzId;
    }

    public void setTzId(@Nullable String tzId) {
        this.tzId = tzId;
    }

    @org.jetbrains.annotations.NotNull
    public String getWindowsId() {
        return windowsId;
    }

    public void setWindowsId(@org.jetbrains.annotations.NotNull String windowsId) {
        this.windowsId = windowsId;
    }

    @org.jetbrains.annotations.NotNull
    public DeliveryTerminalTimeZoneCheckInfoDto getCurrent() {
        return current;
    }

    public void setCurrent(@org.jetbrains.annotations.NotNull DeliveryTerminalTimeZoneCheckInfoDto current) {
        this.current = current;
    }

    @org.jetbrains.annotations.NotNull
    public DeliveryTerminalTimeZoneCheckInfoDto getFuture() {
        return future;
    }

    public void setFuture(@org.jetbrains.annotations.NotNull DeliveryTerminalTimeZoneCheckInfoDto future) {
        this.future = future;
    }

    /**
     * Prints only tzId and windowsId; current and future are left out.
     */
    @Override
    public String toString() {
        return String.format("DeliveryTerminalTimeZoneInfoDto{tzId = '%s', windowsId = '%s'}", tzId, windowsId);
    }
}
