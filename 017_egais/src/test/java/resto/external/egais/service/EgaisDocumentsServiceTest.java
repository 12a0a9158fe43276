/*
 * Covers two flows through the RPC services. In the first, a write-off act is saved and sent once,
 * a second send is refused, and the act is found by getEgaisDocuments within the test's time
 * window and FSRAR id. In the second, a repeal is requested for a confirmed incoming invoice and
 * copies its registration id, document id and items, while a repeal for a balance request is
 * refused.
 */
package resto.external.egais.service;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;

import resto.back.documents.DocumentValidationResult;
import resto.db.Guid;
import resto.external.egais.EgaisServer;
import resto.external.egais.model.EgaisAbstractDocument;
import resto.external.egais.model.EgaisInternalDocumentStatus;
import resto.external.egais.model.EgaisRegister;
import resto.external.egais.model.balance.EgaisBalanceDocument;
import resto.external.egais.model.balance.EgaisBalanceDocumentType;
import resto.external.egais.model.incoming.EgaisIncomingInvoice;
import resto.external.egais.model.incoming.EgaisIncomingInvoiceStatus;
import resto.external.egais.model.repeal.EgaisRequestRepeal;
import resto.external.egais.model.repeal.EgaisRequestRepealStatus;
import resto.external.egais.model.shop.EgaisShopWriteoff;
import resto.external.egais.model.shop.EgaisShopWriteoffItem;
import resto.external.egais.model.shop.EgaisShopWriteoffType;
import resto.external.egais.transfer.EgaisConnectionSettings;
import resto.front.User;
import resto.rpc.RpcClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The internal EGAIS documents (acts the server sends itself) through {@code egaisDocuments}, and
 * the repeal of a document already registered through {@code egaisRepeals}.
 */
public class EgaisDocumentsServiceTest {

    private final EgaisServer egais = new EgaisServer();
    /**
     * Initialized after egais because field initializers run in order; the user is built by that
     * server.
     */
    private final User user = egais.egaisUser();

    @After
    public void stop() throws InterruptedException {
        egais.close();
    }

    @Test
    public void writeoffIsSavedSentOnceAndListedFromTheDatabase() {
        // Taken before anything is saved, so the range from start to now passed to
        // getEgaisDocuments covers the write-off.
        Date start = new Date();
        // An FSRAR id of its own, so that the documents of other tests in the database are not listed
        String fsRarId = String.format("03%010d", ThreadLocalRandom.current().nextLong(10_000_000_000L));
        RpcClient.inside(egais.server, rpc -> {
            // Starts in NO_ACK as a SPOILAGE write-off in the SHOP register for the test's own
            // FSRAR id, with no department.
            EgaisShopWriteoff writeoff = new EgaisShopWriteoff(Guid.next(), EgaisInternalDocumentStatus.NO_ACK, EgaisRegister.SHOP,
                    EgaisShopWriteoffType.SPOILAGE, false, fsRarId, null);
            // Deriving the number from the random id keeps it unique across runs on a shared
            // database.
            writeoff.setDocumentNumber("W-" + writeoff.getId());
            writeoff.setDateIncoming(new Date());
            // The item's source form B is "FB-1", which the listing below must return. The amount
            // is set separately, to 1.
            writeoff.getItems().add(new EgaisShopWriteoffItem(Guid.next(), 1, EgaisServer.product("0000000000000000001"),
                    new BigDecimal("300"), "FB-1", Collections.emptyList(), null, null));
            writeoff.getItems().get(0).setAmount(BigDecimal.ONE);
            assertTrue(((DocumentValidationResult) rpc.as(user).call("egaisDocuments", "saveOrUpdateDocument", writeoff)).isValid());

            rpc.call("egaisDocuments", "sendDocument", writeoff.getId());
            EgaisShopWriteoff sent = egais.em.getStrict(EgaisShopWriteoff.class, writeoff.getId());
            assertEquals(EgaisInternalDocumentStatus.TO_SEND, sent.getStatus());
            // Once the act is TO_SEND, a second send must be refused with a message for the user.
            EgaisServer.refused(() -> rpc.call("egaisDocuments", "sendDocument", writeoff.getId()));

            // The arguments are the range from start to now, false, null and one connection with
            // the test's FSRAR id, which narrows the result to this test's documents.
            @SuppressWarnings("unchecked")
            List<EgaisAbstractDocument<?>> documents = (List<EgaisAbstractDocument<?>>) rpc.call("egaisDocuments", "getEgaisDocuments",
                    start, new Date(), false, null, Collections.singletonList(new EgaisConnectionSettings("UTM", fsRarId, null, null, null, null)));
            // The write-off is matched by id, so any other document in the range does not affect
            // the count.
            List<EgaisAbstractDocument<?>> ours = documents.stream().filter(d -> d.getId().equals(writeoff.getId())).collect(Collectors.toList());
            assertEquals(1, ours.size());
            assertEquals(EgaisInternalDocumentStatus.TO_SEND, ((EgaisShopWriteoff) ours.get(0)).getStatus());
            assertEquals("FB-1", ((EgaisShopWriteoff) ours.get(0)).getItems().get(0).getSourceBRegId());
        });
    }

    /**
     * The invoice is CONFIRMED and carries registration "TTN-1" and two items, as incomingInvoice
     * saves it. The balance request is saved beside it only to be refused as a repeal target.
     */
    @Test
    public void registeredIncomingInvoiceIsRepealedWithItsItemsButABalanceIsNot() {
        EgaisIncomingInvoice invoice = egais.incomingInvoice(EgaisIncomingInvoiceStatus.CONFIRMED);
        EgaisBalanceDocument balance = egais.server.call(() -> egais.em.callTransacted(() -> {
            EgaisBalanceDocument document = new EgaisBalanceDocument(Guid.next(), EgaisBalanceDocumentType.STORE, false,
                    EgaisServer.FSRAR_ID, null);
            document.save();
            return document;
        }));
        RpcClient.inside(egais.server, rpc -> {
            // The repeal is reloaded by id so that its fields are checked as the entity manager
            // holds them, not on the copy returned by the RPC call.
            EgaisRequestRepeal repeal = (EgaisRequestRepeal) rpc.as(user).call("egaisRepeals", "sendRequestRepeal", invoice.getId());
            repeal = egais.em.getStrict(EgaisRequestRepeal.class, repeal.getId());
            assertEquals(EgaisInternalDocumentStatus.TO_SEND, repeal.getStatus());
            assertEquals(EgaisRequestRepealStatus.REQUESTED, repeal.getRepealStatus());
            assertEquals("TTN-1", repeal.getRepealedRegId());
            assertEquals(invoice.getId(), repeal.getRepealedDocumentId());
            assertEquals(2, repeal.getItems().size());
            // The second item is the invoice item built with num = 2, so its amount is 2 + 1 = 3.
            // compareTo is used because BigDecimal.equals also compares scale.
            assertEquals(0, new BigDecimal("3").compareTo(repeal.getItems().get(1).getAmount()));

            // A balance request is not a document that can be repealed, so the call must fail with
            // a DisplayableException.
            EgaisServer.refused(() -> rpc.call("egaisRepeals", "sendRequestRepeal", balance.getId()));
        });
    }
}
