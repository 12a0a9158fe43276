package resto.db.upgrade;

import java.util.Date;

import org.hibernate.annotations.AccessType;
import org.hibernate.validator.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.Entity;
import resto.db.Guid;

/**
 * An upgrade script that has been run on the database (table ExecutedUpgradeScript, one row a
 * script): the upgrade runs a script only when it finds no row of its id.
 */
@javax.persistence.Entity
@AccessType("field")
public class ExecutedUpgradeScript extends Entity {

    @NotNull
    @org.jetbrains.annotations.NotNull
    private String scriptId;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private Date executed;

    @ConstructorWithoutArgs
    protected ExecutedUpgradeScript() {
        // Left null for the persistence layer to fill on load, despite the not-null annotations.
        scriptId = null;
        executed = null;
    }

    public ExecutedUpgradeScript(@org.jetbrains.annotations.NotNull String scriptId) {
        super(Guid.next());
        this.scriptId = scriptId;
        // The runner orders the ids by this time; rows with equal times keep the order of the
        // query.
        this.executed = new Date();
    }

    @org.jetbrains.annotations.NotNull
    public String getScriptId() {
        return scriptId;
    }

    @org.jetbrains.annotations.NotNull
    public Date getExecuted() {
        return executed;
    }
}
