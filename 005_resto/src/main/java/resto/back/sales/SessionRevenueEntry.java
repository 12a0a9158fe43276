package resto.back.sales;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.Entity;
import resto.db.Guid;

/**
 * Revenue entry of a cash session, by the close of the session. The database shrink
 * ({@code resto.db.DbShrinker}) deletes the entries of the sessions opened before its date.
 */
@javax.persistence.Entity
@AccessType("field")
public class SessionRevenueEntry extends Entity {

    /** The close of the session ({@link CloseSessionEvent}) that the entry belongs to. */
    @Type(type = "resto.db.hibernate.type.GuidType")
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Guid closeEvent;

    /**
     * For the persistence layer; closeEvent stays null here, though it is declared not null.
     */
    @ConstructorWithoutArgs
    protected SessionRevenueEntry() {
    }
}
