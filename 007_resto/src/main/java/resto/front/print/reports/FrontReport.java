/*
 * Persisted entity that names a report source and holds a flag for printing the report when a cash
 * session closes. The flag is the only field with a setter.
 */
package resto.front.print.reports;

import org.hibernate.validator.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultBool;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;

/**
 * A report the front's cash registers can print, and whether it is printed when a cash session
 * is closed.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class FrontReport extends PersistedEntity {

    @NotNull
    @org.jetbrains.annotations.NotNull
    private ReportSource reportSource;

    @Updatable
    @DefaultBool(false)
    private boolean printOnCafeSessionClose;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected FrontReport() {
        // Used by loaders. It leaves reportSource null, to be filled when the entity is loaded.
        reportSource = null;
    }

    public FrontReport(@org.jetbrains.annotations.NotNull ReportSource reportSource) {
        // Guid.next gives each new report a fresh id.
        super(Guid.next());
        this.reportSource = reportSource;
    }

    public void setPrintOnCafeSessionClose(boolean printOnCafeSessionClose) {
        // The field change sits between updating() and update(), the base entity's calls around a
        // change to an Updatable field.
        updating();
        this.printOnCafeSessionClose = printOnCafeSessionClose;
        update();
    }
}
