/*
 * Exercises the invoice services in two flows. In the first, a return is built from a confirmed
 * incoming invoice, saved, and queued for sending once. In the second, confirming an
 * unacknowledged incoming invoice is refused, but a store invoice can still be created from it. A
 * server and its user are made for each test and closed after it. The created return is read from
 * the raw RPC response XML through invoiceOf and sent back to the save call as that parsed object.
 */
package resto.external.egais.service;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;

import resto.back.store.IncomingInvoice;
import resto.back.store.Product;
import resto.back.store.ProductType;
import resto.db.Guid;
import resto.db.XMLConverter;
import resto.external.egais.EgaisServer;
import resto.external.egais.model.EgaisAbstractInvoice;
import resto.external.egais.model.incoming.EgaisIncomingInvoice;
import resto.external.egais.model.incoming.EgaisIncomingInvoiceConfirmStatus;
import resto.external.egais.model.incoming.EgaisIncomingInvoiceItem;
import resto.external.egais.model.incoming.EgaisIncomingInvoiceStatus;
import resto.external.egais.model.outgoing.EgaisOutgoingInvoice;
import resto.external.egais.model.outgoing.EgaisOutgoingInvoiceStatus;
import resto.front.User;
import resto.rpc.RpcClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The invoices of the supplier (incoming) and the returns to him (outgoing), through
 * {@code egaisIncomingInvoices}, {@code egaisOutgoingInvoices} and {@code egaisInvoices}.
 */
public class EgaisInvoicesServicesTest {

    private final EgaisServer egais = new EgaisServer();
    /**
     * Field initializers run in order, so the user comes from the server created on the line
     * above.
     */
    private final User user = egais.egaisUser();

    @After
    public void stop() throws InterruptedException {
        egais.close();
    }

    /** The invoice of the response as the back office reads it, to send it back. */
    private static EgaisOutgoingInvoice invoiceOf(String response) {
        // Captures the eid attribute and the body of the invoice element. DOTALL lets the body
        // span lines, and the greedy .* runs to the last closing tag. For example, <invoice
        // eid="x"><items/></invoice> gives eid="x" and <items/>.
        Matcher invoice = Pattern.compile("<invoice (eid=\"[^\"]+\")>(.*)</invoice>", Pattern.DOTALL).matcher(response);
        // The whole response is the failure message, so a missing invoice shows what came back
        // instead.
        assertTrue(response, invoice.find());
        // Re-wraps the body under a root that keeps the eid, so the parsed invoice has the id the
        // server gave the draft.
        return XMLConverter.INSTANCE.fromXmlString(EgaisOutgoingInvoice.class, "<r " + invoice.group(1) + ">" + invoice.group(2) + "</r>");
    }

    @Test
    public void returnOfAConfirmedIncomingInvoiceIsMadeOfItsReceivedBottlesSavedAndQueuedOnce() {
        EgaisIncomingInvoice incoming = egais.incomingInvoice(EgaisIncomingInvoiceStatus.CONFIRMED);
        RpcClient.inside(egais.server, rpc -> {
            // The return value is ignored; the draft is taken from the last response text instead.
            rpc.as(user).call("egaisOutgoingInvoices", "createReturnedOutgoingInvoice", incoming.getId());
            EgaisOutgoingInvoice draft = invoiceOf(rpc.lastResponse());
            // The return goes back to the supplier who sent the incoming invoice.
            assertEquals(EgaisServer.SUPPLIER_RAR_ID, draft.getDestinationRarId());
            assertEquals(2, draft.getItems().size());
            // The second position keeps the form B id and the 3 received units of the incoming
            // invoice's second position.
            assertEquals("FB-2", draft.getItems().get(1).getPrevBRegId());
            assertEquals(0, new BigDecimal("3").compareTo(draft.getItems().get(1).getAmount()));

            // Saving must report the invoice as saved before it can be sent by its id.
            EgaisInvoiceSaveResult saved = (EgaisInvoiceSaveResult) rpc.call("egaisOutgoingInvoices", "saveEgaisOutgoingInvoice", draft);
            assertTrue(saved.isInvoiceSaved());
            rpc.call("egaisOutgoingInvoices", "sendEgaisOutgoingInvoice", draft.getId());
            EgaisAbstractInvoice<?> queued = (EgaisAbstractInvoice<?>) rpc.call("egaisInvoices", "getEgaisInvoice", draft.getId());
            // After sending, the invoice is only TO_SEND, which means queued: the UTM exchange is
            // what posts it.
            assertEquals(EgaisOutgoingInvoiceStatus.TO_SEND, ((EgaisOutgoingInvoice) queued).getStatus());
            assertEquals(2, queued.getItems().size());
            // A second send of the same invoice is passed to refused, so the invoice cannot be
            // queued twice.
            EgaisServer.refused(() -> rpc.call("egaisOutgoingInvoices", "sendEgaisOutgoingInvoice", draft.getId()));
        });
    }

    @Test
    public void incomingInvoiceIsNotConfirmedWithoutUtmModuleLicenceButGivesTheStoreInvoice() {
        EgaisIncomingInvoice incoming = egais.incomingInvoice(EgaisIncomingInvoiceStatus.NO_ACK);
        // Creates one product in a transaction and assigns it to every position of the test's
        // incoming invoice object, which is what createInvoice receives below.
        Product vodka = egais.server.call(() -> egais.em.callTransacted(() -> {
            Product product = new Product(Guid.next(), ProductType.GOODS, "Vodka", null, null);
            egais.em.save(product);
            for (EgaisIncomingInvoiceItem item : incoming.getItems()) {
                item.setProduct(product);
            }
            return product;
        }));
        RpcClient.inside(egais.server, rpc -> {
            // Confirming is refused, as the test expects when there is no UTM module licence.
            EgaisServer.refused(() -> rpc.as(user).call("egaisIncomingInvoices", "confirmEgaisInvoice", incoming.getId()));
            assertEquals(EgaisIncomingInvoiceStatus.NO_ACK, incoming.getStatus());
            // The invoice keeps NO_ACK and its RECEIVED confirm status.
            assertEquals(EgaisIncomingInvoiceConfirmStatus.RECEIVED, incoming.getConfirmStatus());

            // The whole incoming invoice object, with the products just assigned, is the argument,
            // and a store invoice comes back.
            IncomingInvoice invoice = (IncomingInvoice) rpc.call("egaisIncomingInvoices", "createInvoice", incoming);
            assertEquals(2, invoice.getItems().size());
            // Each store position takes the product assigned to the matching incoming position.
            assertEquals(vodka, invoice.getItems().get(1).getProduct());
            assertEquals(0, new BigDecimal("3").compareTo(invoice.getItems().get(1).getAmount()));
            // The second position expects 3 units for a sum of 900, that is 300 per unit.
            assertEquals(0, new BigDecimal("900").compareTo(invoice.getItems().get(1).getSum()));
            // The actual amount is expected to equal the invoiced amount of 3.
            assertEquals(0, new BigDecimal("3").compareTo(invoice.getItems().get(1).getActualAmount()));
        });
    }
}
