/*
 * Checks the crmInit service and later person updates on a CRM test server. The first test seeds a
 * user and a discount card that share slip 111 and passes a map from card tracks to external card
 * ids. It checks the persons, cards and mappings created, then that a second run is refused. The
 * second test fills the CRM, then edits the person as a cloned copy through CrmPersonService,
 * checking that a deleted card stays unlinked from the user.
 */
package resto.crm.counteragents.services;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.Test;

import resto.DisplayableException;
import resto.RestoException;
import resto.TestServer;
import resto.crm.counteragents.model.CrmCard;
import resto.crm.counteragents.model.CrmPerson;
import resto.crm.counteragents.processor.CrmPersonWrapper;
import resto.crm.counteragents.processor.discount.CrmDiscountMapping;
import resto.crm.counteragents.processor.iikoCard.CrmIikoCardMapping;
import resto.crm.counteragents.processor.user.CrmUserMapping;
import resto.db.Guid;
import resto.db.XMLConverter;
import resto.front.User;
import resto.front.card.Card;
import resto.front.card.DiscountCard;
import resto.rpc.RpcClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The {@code crmInit} service fills the CRM once from the users, the discount cards and the
 * cards of the external card service: a card slip or track met again reuses the card made for it.
 */
public class CrmInitializationServiceTest {

    /**
     * One server for each test instance, built by CrmServer.
     */
    private final TestServer server = CrmServer.create();

    @Test
    public void usersDiscountCardsAndExternalCardsBecomePersonsCardsAndMappingsOnlyOnce() {
        RpcClient.inside(server, rpc -> {
            // A one-element array lets the transaction lambda hand the user out, because a local
            // captured by a lambda must be effectively final.
            User[] user = new User[1];
            // Its slip 111 matches the user's auth card, which is what ties the discount card to
            // the same CRM card.
            DiscountCard discountCard = new DiscountCard(Guid.next(), new Card("111"));
            server.entityManager.runTransacted(() -> {
                user[0] = new User(Guid.next(), "Ann Smith", null, "1", new Card("111"), false, true, false, false);
                server.entityManager.save(discountCard);
            });
            Guid externalCardOfAnn = Guid.next();
            Guid externalCardOfNobody = Guid.next();
            // Track 111 matches Ann's card; track 222 matches no user or discount card.
            Map<String, Guid> externalCardIdsByTrack = new HashMap<>();
            externalCardIdsByTrack.put("111", externalCardOfAnn);
            externalCardIdsByTrack.put("222", externalCardOfNobody);

            rpc.call("crmInit", "initializeCrmData", externalCardIdsByTrack);

            CrmPerson ann = single(CrmPerson.class);
            assertEquals("Ann Smith", ann.getName());
            CrmCard annsCard = ann.getCards().iterator().next();
            assertEquals(1, ann.getCards().size());
            assertEquals("111", annsCard.getTrack());

            CrmUserMapping userMapping = single(CrmUserMapping.class);
            assertEquals(user[0].getId(), userMapping.getUser().getId());
            assertEquals(annsCard.getId(), userMapping.getCrmCard().getId());

            // the discount card with Ann's slip shares her card and takes her name
            CrmDiscountMapping discountMapping = single(CrmDiscountMapping.class);
            assertEquals(discountCard.getId(), discountMapping.getDiscountCard().getId());
            assertEquals(annsCard.getId(), discountMapping.getCrmCard().getId());
            assertEquals("Ann Smith", server.entityManager.get(DiscountCard.class, discountCard.getId()).getName());

            Map<Guid, CrmCard> cardsByExternalCard = new HashMap<>();
            for (CrmIikoCardMapping mapping : server.entityManager.getAllCached(CrmIikoCardMapping.class)) {
                cardsByExternalCard.put(mapping.getIikoCardId(), mapping.getCrmCard());
            }
            // Two external cards map to two CRM cards: 111 reuses Ann's card and 222 gets a new
            // anonymous one, so there are 2 cards in all, not 3.
            assertEquals(2, cardsByExternalCard.size());
            assertEquals(annsCard.getId(), cardsByExternalCard.get(externalCardOfAnn).getId());
            assertEquals("222", cardsByExternalCard.get(externalCardOfNobody).getTrack());
            assertTrue(cardsByExternalCard.get(externalCardOfNobody).isAnonymous());
            assertEquals(2, server.entityManager.getAllCached(CrmCard.class).size());

            try {
                // A second fill with the same data is refused with a displayable error, and it
                // creates no second person.
                rpc.call("crmInit", "initializeCrmData", externalCardIdsByTrack);
                fail("the CRM was filled twice");
            } catch (Exception expected) {
                assertNotNull(RestoException.getCauseOfType(expected, DisplayableException.class));
            }
            assertEquals(1, server.entityManager.getAllCached(CrmPerson.class).size());
        });
    }

    /** The person is updated as a client sends it: as a copy. */
    @Test
    public void aDeletedAuthCardIsNotGivenBackByALaterUpdateOfThePerson() {
        RpcClient.inside(server, rpc -> {
            server.entityManager.runTransacted(() ->
                    new User(Guid.next(), "Ann Smith", null, "1", new Card("111"), false, true, false, false));
            // An empty map: only the user's card is brought into the CRM.
            rpc.call("crmInit", "initializeCrmData", new HashMap<String, Guid>());
        });
        assertEquals("111", authCardOfTheUser().getSlip());

        // Marks the person's only card deleted; the user then has no auth card and the user
        // mapping has no CRM card.
        updatePerson(person -> person.getCards().iterator().next().setDeleted(true));
        assertNull(authCardOfTheUser());
        assertNull(server.call(() -> single(CrmUserMapping.class).getCrmCard()));

        // An update of another field, made from a fresh copy, must leave the auth card unset.
        updatePerson(person -> person.setPhone("555"));
        assertNull(authCardOfTheUser());
    }

    private Card authCardOfTheUser() {
        return server.call(() -> single(CrmUserMapping.class).getUser().getAuthCard());
    }

    /**
     * Clones the single cached person, lets change edit the clone, and saves it through
     * CrmPersonService in one transaction, as a copy sent by a client would be.
     */
    private void updatePerson(Consumer<CrmPerson> change) {
        server.run(() -> server.entityManager.runTransacted(() -> {
            CrmPerson person = XMLConverter.INSTANCE.deepClone(single(CrmPerson.class), false);
            change.accept(person);
            CrmPersonService.saveOrUpdatePerson(new CrmPersonWrapper(person));
        }));
    }

    /**
     * Asserts there is exactly one cached entity of the class, with its simple name as the
     * message, and returns it.
     */
    private <T extends resto.db.CachedEntity> T single(Class<T> cls) {
        assertEquals(cls.getSimpleName(), 1, server.entityManager.getAllCached(cls).size());
        return server.entityManager.getAllCached(cls).iterator().next();
    }
}
