package resto.chain.corporation;

import org.jetbrains.annotations.NotNull;

import resto.core.RestoServiceLocator;
import resto.db.EntityManager;

/**
 * Корпорация и её дерево.
 */
public class CorporationService {

    /** Корпорация; она в базе одна. */
    @NotNull
    public static Corporation getCorporation() {
        return RestoServiceLocator.get(EntityManager.class).getSingleton(Corporation.class);
    }
}
