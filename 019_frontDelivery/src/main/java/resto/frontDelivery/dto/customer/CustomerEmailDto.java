/*
 * Carries one customer e-mail address with an optional comment and a main flag. Only the main flag
 * can change after construction.
 */
package resto.frontDelivery.dto.customer;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;

/**
 * An e-mail address of a customer.
 */
@DataClass
public class CustomerEmailDto {

    /**
     * Not null by both the validator and the JetBrains contract; only the no-argument constructor
     * leaves it null.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private final String email;

    @Nullable
    private final String comment;

    /**
     * Non-final so setMain can move the main mark.
     */
    private boolean isMain;

    /**
     * Required by ConstructorWithoutArgs; sets email to null and isMain to false.
     */
    @ConstructorWithoutArgs
    protected CustomerEmailDto() {
        this.email = null;
        this.comment = null;
        this.isMain = false;
    }

    public CustomerEmailDto(@org.jetbrains.annotations.NotNull String email, @Nullable String comment, boolean isMain) {
        this.email = email;
        this.comment = comment;
        this.isMain = isMain;
    }

    @org.jetbrains.annotations.NotNull
    public String getEmail() {
        return email;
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
