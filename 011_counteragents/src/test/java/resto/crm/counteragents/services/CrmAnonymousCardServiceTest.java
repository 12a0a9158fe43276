package resto.crm.counteragents.services;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import resto.DisplayableException;
import resto.RestoException;
import resto.TestServer;
import resto.crm.counteragents.model.CrmCard;
import resto.crm.counteragents.processor.CrmCardWrapper;
import resto.crm.counteragents.processor.CrmModificationType;
import resto.crm.counteragents.processor.iikoCard.CrmIikoCardWrapper;
import resto.db.Guid;
import resto.rpc.RpcClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

/**
 * The {@code crmAnonymCard} service keeps cards without an owner: saved with what the processors
 * add to them (here the id of the external card service), unique by track among the live cards,
 * deleted once.
 */
public class CrmAnonymousCardServiceTest {

    /**
     * JUnit makes a new instance for each test method, so every test gets a fresh in-memory server
     * with no cards in it.
     */
    private final TestServer server = CrmServer.create();

    @Test
    public void cardIsSavedWithItsExternalCardRefusedOnADuplicateTrackAndDeletedOnce() {
        RpcClient.inside(server, rpc -> {
            CrmCard card = new CrmCard("333");
            Guid externalCardId = Guid.next();
            CrmCardWrapper wrapper = new CrmCardWrapper(card);
            wrapper.setIikoCard(new CrmIikoCardWrapper(CrmModificationType.SAVE_OR_UPDATE, externalCardId));
            rpc.call("crmAnonymCard", "saveOrUpdateCard", wrapper);

            // The info comes back with what the processors attached, so the external card id set
            // on the wrapper is read back here.
            CrmCardWrapper info = (CrmCardWrapper) rpc.call("crmAnonymCard", "getCardSpecificInfos", card.getId());
            assertEquals("333", info.getCrmCard().getTrack());
            assertEquals(externalCardId, info.getIikoCard().getIikoCardId());
            assertEquals(Collections.singletonList(card.getId()), anonymousCards(rpc));

            // A second card with track "333" is refused while the first is live, and the list of
            // anonymous cards is left unchanged.
            refused(() -> rpc.call("crmAnonymCard", "saveOrUpdateCard", new CrmCardWrapper(new CrmCard("333"))));
            assertEquals(Collections.singletonList(card.getId()), anonymousCards(rpc));

            rpc.call("crmAnonymCard", "setCardDeletionFlag", card.getId(), true);
            assertEquals(Collections.emptyList(), anonymousCards(rpc));
            // Deleting a card that is already deleted is refused too, so each card is deleted only
            // once.
            refused(() -> rpc.call("crmAnonymCard", "setCardDeletionFlag", card.getId(), true));

            // a deleted card's track is free again
            CrmCard another = new CrmCard("333");
            rpc.call("crmAnonymCard", "saveOrUpdateCard", new CrmCardWrapper(another));
            assertEquals(Collections.singletonList(another.getId()), anonymousCards(rpc));
        });
    }

    @SuppressWarnings("unchecked")
    private static List<Guid> anonymousCards(RpcClient rpc) throws Exception {
        return ((Collection<CrmCard>) rpc.call("crmAnonymCard", "getAllAnonymousCards")).stream()
                .map(CrmCard::getId).collect(Collectors.toList());
    }

    private interface Call {
        void run() throws Exception;
    }

    /**
     * Passes only when the call throws and a DisplayableException is among the causes. fail()
     * throws an AssertionError, which is not an Exception, so a call that returns is not swallowed
     * by the catch.
     */
    private static void refused(Call call) throws Exception {
        try {
            call.run();
            fail("not refused");
        } catch (Exception expected) {
            assertNotNull(RestoException.getCauseOfType(expected, DisplayableException.class));
        }
    }
}
