package resto.back.store;

import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;
import resto.front.User;

/**
 * Layout of a store report saved under a name by a user, for him alone or shared with all users.
 */
@DataClassEntityField
public class StoreReportManagerSetup {

    private String name;

    private String layout;

    @Nullable
    private User user;

    private boolean shared;

    @ConstructorWithoutArgs
    protected StoreReportManagerSetup() {
    }

    /**
     * Name and layout are stored as given, with no checks; the user may be null.
     */
    public StoreReportManagerSetup(String name, String layout, @Nullable User user, boolean shared) {
        this.name = name;
        this.layout = layout;
        this.user = user;
        this.shared = shared;
    }

    public String getName() {
        return name;
    }

    public String getLayout() {
        return layout;
    }

    @Nullable
    public User getUser() {
        return user;
    }

    public boolean isShared() {
        return shared;
    }
}
