package resto.external.egais.service;

import java.math.BigDecimal;

import org.junit.After;
import org.junit.Test;

import resto.external.egais.EgaisServer;
import resto.external.egais.model.incoming.EgaisIncomingInvoice;
import resto.external.egais.model.incoming.EgaisIncomingInvoiceStatus;
import resto.external.egais.model.outgoing.EgaisOutgoingInvoice;
import resto.external.egais.model.outgoing.EgaisOutgoingInvoiceStatus;
import resto.front.User;
import resto.rpc.RpcClient;

import static org.junit.Assert.assertEquals;

/**
 * The invoices of the supplier (incoming) and the returns to him (outgoing), through
 * {@code egaisIncomingInvoices}, {@code egaisOutgoingInvoices} and {@code egaisInvoices}.
 */
public class EgaisInvoicesServicesTest {

    private final EgaisServer egais = new EgaisServer();
    private final User user = egais.egaisUser();

    @After
    public void stop() throws InterruptedException {
        egais.close();
    }

    @Test
    public void returnOfAConfirmedIncomingInvoiceIsMadeSavedAndQueued() {
        EgaisIncomingInvoice incoming = egais.incomingInvoice(EgaisIncomingInvoiceStatus.CONFIRMED);
        RpcClient.inside(egais.server, rpc -> {
            rpc.as(user).call("egaisOutgoingInvoices", "createReturnedOutgoingInvoice", incoming.getId());
            System.out.println("RESPONSE " + rpc.lastResponse());
        });
    }
}
