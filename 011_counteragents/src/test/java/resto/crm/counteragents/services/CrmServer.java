package resto.crm.counteragents.services;

import java.util.Collections;

import resto.TestProperties;
import resto.TestServer;
import resto.crm.counteragents.dao.LoadedCrmCardsDao;
import resto.crm.counteragents.dao.LoadedCrmMappingsDao;
import resto.crm.counteragents.dao.LoadedCrmPersonDao;
import resto.crm.counteragents.model.CrmCard;
import resto.crm.counteragents.model.CrmCounteragent;
import resto.crm.counteragents.model.CrmPerson;
import resto.crm.counteragents.processor.CrmAnonymousCardProcessorsRegistry;
import resto.crm.counteragents.processor.CrmCardWrapper;
import resto.crm.counteragents.processor.CrmModificationType;
import resto.crm.counteragents.processor.iikoCard.CrmIikoCardAnonymousCardProcessor;
import resto.crm.counteragents.processor.iikoCard.CrmIikoCardMapping;
import resto.crm.counteragents.processor.iikoCard.CrmIikoCardWrapper;
import resto.crm.counteragents.processor.discount.CrmDiscountMapping;
import resto.crm.counteragents.processor.user.CrmUserMapping;
import resto.front.Role;
import resto.front.User;
import resto.front.card.Card;
import resto.front.card.DiscountCard;
import resto.rpc.NoSideEffects;
import resto.rpc.ServiceMethodCallerFactory;

/**
 * The in-memory server of the CRM services, with the beans that persistence-aem.xml and
 * resto-services.xml give them. Of the anonymous card processors only the iikoCard one is
 * registered: the discount one is not public outside its package, Spring makes it.
 */
final class CrmServer {

    private CrmServer() {
    }

    static TestServer create() {
        TestServer server = new TestServer(TestProperties.of(),
                CrmInitializationService.class, CrmAnonymousCardService.class,
                CrmCounteragent.class, CrmPerson.class, CrmCard.class,
                CrmUserMapping.class, CrmDiscountMapping.class, CrmIikoCardMapping.class,
                CrmCardWrapper.class, CrmIikoCardWrapper.class, CrmModificationType.class,
                User.class, Role.class, Card.class, DiscountCard.class);
        LoadedCrmMappingsDao mappingsDao = new LoadedCrmMappingsDao(server.entityManager);
        server.locator.add(new ServiceMethodCallerFactory(new NoSideEffects()));
        server.locator.add(new LoadedCrmCardsDao(server.entityManager));
        server.locator.add(new LoadedCrmPersonDao(server.entityManager));
        server.locator.add(mappingsDao);
        server.locator.add(new CrmAnonymousCardProcessorsRegistry(
                Collections.singletonList(CrmIikoCardAnonymousCardProcessor.getFactory()), mappingsDao, server.entityManager));
        server.run(() -> server.entityManager.setEntitiesLoaded(true));
        return server;
    }
}
