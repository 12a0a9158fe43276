/*
 * Static entry points that look up DeliveryTerminalDao in RestoServiceLocator on each call and
 * pass the revision queries to it, plus a licence check for the call-centre module.
 */
package resto.delivery.terminal.service;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

import resto.core.RestoServiceLocator;
import resto.delivery.terminal.DeliveryTerminal;
import resto.delivery.terminal.DeliveryTerminalExchangeState;
import resto.delivery.terminal.dao.DeliveryTerminalDao;
import resto.licensing.LicenseService;
import resto.licensing.ModuleId;

/**
 * Delivery terminals as the delivery clients load them, by revision.
 */
public class DeliveryTerminalService {

    /**
     * Private, so no instance is made; all members are static.
     */
    private DeliveryTerminalService() {
    }

    /** Whether the licence gives the call-centre module. */
    public static boolean isCallCenter() {
        return LicenseService.isModulePresent(ModuleId.CALL_CENTER.getValue());
    }

    @NotNull
    public static Collection<DeliveryTerminal> getAllDeliveryTerminals(int revision) {
        return RestoServiceLocator.get(DeliveryTerminalDao.class).getAllDeliveryTerminals(revision);
    }

    @NotNull
    public static Collection<DeliveryTerminalExchangeState> getDeliveryTerminalExchangeStates(int revision) {
        // The DAO keeps states whose revision is above the given one: a client that saw revision 5
        // gets those at 6 and up.
        return RestoServiceLocator.get(DeliveryTerminalDao.class).getDeliveryTerminalExchangeStates(revision);
    }
}
