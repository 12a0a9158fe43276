/*
 * Carries one customer phone number with an optional comment and a main flag. Only the main flag
 * can change after construction.
 */
package resto.frontDelivery.dto.customer;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;

/**
 * A phone number of a customer.
 */
@DataClass
public class CustomerPhoneDto {

    /**
     * Declared not null for validation and for static analysis; only the no-argument constructor
     * leaves it null.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private final String phoneNumber;

    @Nullable
    private final String comment;

    /**
     * The only non-final field, changed through setMain.
     */
    private boolean isMain;

    /**
     * Required by ConstructorWithoutArgs; sets phoneNumber to null and isMain to false.
     */
    @ConstructorWithoutArgs
    protected CustomerPhoneDto() {
        this.phoneNumber = null;
        this.comment = null;
        this.isMain = false;
    }

    public CustomerPhoneDto(@org.jetbrains.annotations.NotNull String phoneNumber, @Nullable String comment, boolean isMain) {
        this.phoneNumber = phoneNumber;
        this.comment = comment;
        this.isMain = isMain;
    }

    @org.jetbrains.annotations.NotNull
    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Nullable
    public String getComment() {
        return comment;
    }

    public boolean isMain() {
        return isMain;
    }

    public void setMain(boolean isMain) {
        this.isMain = isMain;
    }
}
