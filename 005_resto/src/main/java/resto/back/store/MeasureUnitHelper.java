package resto.back.store;

import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;

/**
 * Access to the measure units created at installation.
 */
public final class MeasureUnitHelper {

    private MeasureUnitHelper() {
    }

    /** The system measure unit; fails when the server has none. */
    @NotNull
    public static MeasureUnit getSystemMeasureUnitStrict(@NotNull SystemMeasureUnit systemMeasureUnit) {
        // Scans every measure unit on each call; the first unit with the requested system unit
        // wins.
        for (MeasureUnit unit : RestoServiceLocator.get(EntityManager.class).getAll(MeasureUnit.class)) {
            if (systemMeasureUnit == unit.getSystemMeasureUnit()) {
                return unit;
            }
        }
        // Never returns null: a missing unit is an error.
        throw RestoException.format("System measure unit not found: %s", systemMeasureUnit);
    }
}
