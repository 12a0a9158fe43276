package resto.incentive.service;

import org.jetbrains.annotations.NotNull;

import resto.core.RestoServiceLocator;
import resto.db.ByValue;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.incentive.IncentiveProgram;

/**
 * Saving the incentive programs.
 */
public final class IncentiveService {

    private IncentiveService() {
    }

    /** Marks the program deleted or restores it. */
    public static void setDeleted(@NotNull Guid programId, boolean deleted) {
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        em.runTransacted(() -> {
            // The change is made between updating() and update(), inside one transaction.
            IncentiveProgram program = em.getStrict(IncentiveProgram.class, programId);
            program.updating();
            program.setDeleted(deleted);
            program.update();
        });
    }

    /**
     * Saves the program as it is given; the payments already made by the program are not
     * recalculated.
     */
    public static void saveOrUpdateWithoutRecalculation(@NotNull ByValue<IncentiveProgram> program) {
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        // The program is merged from its by-value copy in one transaction.
        em.runTransacted(() -> em.mergeSaveOrUpdate(program.value()));
    }
}
