package resto.transfer;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

import resto.front.CafeSetup;
import resto.front.payment.PaymentType;

public class TransferServerTest {
    @Test
    public void setsUp() throws Exception {
        try (TransferServer a = new TransferServer()) {
            a.run(() -> {
                CafeSetup.getCafe();
                assertFalse(a.server.entityManager.getAllNotDeletedCopy(PaymentType.class).isEmpty());
            });
        }
    }
}
