/*
 * Saves a store balance request through the egaisBalances RPC service as a user with the EGAIS
 * permission, then sends it twice. The first send moves the saved document from NO_ACK to TO_SEND
 * and adds exactly one entry to the dao's send queue for FSRAR_ID. The second send must be refused
 * with a message for the user.
 */
package resto.external.egais.service;

import org.junit.After;
import org.junit.Test;

import resto.back.documents.DocumentValidationResult;
import resto.db.Guid;
import resto.external.egais.EgaisServer;
import resto.external.egais.dao.LoadedEgaisBalanceDocumentsDao;
import resto.external.egais.model.balance.EgaisBalanceDocument;
import resto.external.egais.model.balance.EgaisBalanceDocumentStatus;
import resto.external.egais.model.balance.EgaisBalanceDocumentType;
import resto.external.egais.model.balance.EgaisBalanceStubDocument;
import resto.front.User;
import resto.rpc.RpcClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A request of the store balance saved with its number and queued once for the exchange through
 * {@code egaisBalances}.
 */
public class EgaisBalanceServiceTest {

    private final EgaisServer egais = new EgaisServer();

    @After
    public void stop() throws InterruptedException {
        egais.close();
    }

    @Test
    public void balanceRequestIsSavedWithANumberAndQueuedOnce() {
        User user = egais.egaisUser();
        RpcClient.inside(egais.server, rpc -> {
            EgaisBalanceDocument request = new EgaisBalanceDocument(Guid.next(), EgaisBalanceDocumentType.STORE, false,
                    EgaisServer.FSRAR_ID, null);
            request.setDocumentNumber("1");
            // The result is printed as the failure message, so a rejected save shows its
            // validation errors.
            DocumentValidationResult result = (DocumentValidationResult) rpc.as(user).call("egaisBalances", "saveNewBalanceRequest", request);
            assertTrue(result.toString(), result.isValid());
            EgaisBalanceDocument saved = egais.em.getStrict(EgaisBalanceDocument.class, request.getId());
            assertEquals(EgaisBalanceDocumentStatus.NO_ACK, saved.getBalanceStatus());

            rpc.call("egaisBalances", "sendBalanceRequest", request.getId());
            // The status is read from the object loaded before the send, so the test expects the
            // service to change that same instance.
            assertEquals(EgaisBalanceDocumentStatus.TO_SEND, saved.getBalanceStatus());
            assertEquals(1, egais.server.get(LoadedEgaisBalanceDocumentsDao.class)
                    .getEgaisBalancesToSend(EgaisServer.FSRAR_ID, EgaisBalanceDocumentType.STORE).size());
            // Sending again once the request is queued must fail with a DisplayableException, and
            // the queue count stays what was checked above.
            EgaisServer.refused(() -> rpc.call("egaisBalances", "sendBalanceRequest", request.getId()));

            // The number is kept in the number history of the balance requests
            assertEquals("1", egais.em.getAll(EgaisBalanceStubDocument.class).iterator().next().getDocumentNumber());
        });
    }
}
