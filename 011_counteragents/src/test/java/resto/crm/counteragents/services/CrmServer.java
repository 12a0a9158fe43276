/*
 * Test helper that builds a TestServer knowing the CRM services, the entities they keep in step
 * and the EDI system class. It then stores the unspecified EDI system under its predefined id
 * before handing the server back. Tests call create and work with the returned server.
 */
package resto.crm.counteragents.services;

import resto.TestServer;
import resto.crm.counteragents.model.CrmCard;
import resto.crm.counteragents.model.CrmCounteragent;
import resto.crm.counteragents.model.CrmPerson;
import resto.crm.counteragents.processor.CrmCardWrapper;
import resto.crm.counteragents.processor.CrmModificationType;
import resto.crm.counteragents.processor.iikoCard.CrmIikoCardMapping;
import resto.crm.counteragents.processor.iikoCard.CrmIikoCardWrapper;
import resto.crm.counteragents.processor.discount.CrmDiscountMapping;
import resto.crm.counteragents.processor.user.CrmUserMapping;
import resto.db.PredefinedGuids;
import resto.edi.systems.EdiSystem;
import resto.edi.systems.EdiSystemType;
import resto.front.Role;
import resto.front.User;
import resto.front.card.Card;
import resto.front.card.DiscountCard;

/**
 * The in-memory server of the CRM services and the entities they keep in step, with the EDI system
 * that new users order through.
 */
final class CrmServer {

    /**
     * Static factory only; no instances.
     */
    private CrmServer() {
    }

    static TestServer create() {
        // Only the classes listed here are known to the server, so a test touching another entity
        // class must add it.
        TestServer server = new TestServer(CrmInitializationService.class, CrmAnonymousCardService.class,
                CrmCounteragent.class, CrmPerson.class, CrmCard.class,
                CrmUserMapping.class, CrmDiscountMapping.class, CrmIikoCardMapping.class,
                CrmCardWrapper.class, CrmIikoCardWrapper.class, CrmModificationType.class,
                User.class, Role.class, Card.class, DiscountCard.class, EdiSystem.class).loaded(0);
        // Saved inside server.run and in a transaction of its own, so the record exists under the
        // predefined guid before create returns.
        server.run(() -> server.entityManager.runTransacted(() -> server.entityManager.save(new EdiSystem(
                PredefinedGuids.EDI_SYSTEM_UNSPECIFIED_API_GUID.getId(), "Unspecified", EdiSystemType.UNSPECIFIED_EDI_SYSTEM))));
        return server;
    }
}
