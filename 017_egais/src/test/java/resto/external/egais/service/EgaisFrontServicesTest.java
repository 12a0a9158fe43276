/*
 * Drives two front-facing RPC services against an EgaisServer that each test builds and closes. A
 * mark confirmation saved from the front is checked against the waybill number of the incoming
 * invoice it points to. The alcohol marking plugin's nomenclature is read after products with
 * alcohol classes are stored. Each test first prepares data on the server, through EgaisServer
 * helpers or a transaction on its entity manager. It then calls services by name inside
 * RpcClient.inside and casts each returned object to the type it expects.
 */
package resto.external.egais.service;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import resto.back.documents.DocumentValidationResult;
import resto.back.store.MeasureUnit;
import resto.back.store.Product;
import resto.back.store.ProductType;
import resto.back.store.alcohol.AlcoholClass;
import resto.back.store.alcohol.AlcoholClassGroup;
import resto.back.store.alcohol.AlcoholMarkingPluginAlcoholType;
import resto.back.store.alcohol.AlcoholType;
import resto.db.Guid;
import resto.external.egais.EgaisServer;
import resto.external.egais.model.incoming.EgaisIncomingInvoice;
import resto.external.egais.model.incoming.EgaisIncomingInvoiceStatus;
import resto.external.egais.model.markinfo.EgaisMarkConfirm;
import resto.external.egais.model.markinfo.EgaisMarkConfirmStatus;
import resto.external.egais.model.settings.AlcoholMarkingPluginNomenclatureItemDto;
import resto.front.User;
import resto.rpc.RpcClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * What the front does with alcohol: confirms the marks of an incoming invoice through
 * {@code egaisDocumentsFront}, reads the nomenclature of its alcohol marking plugin through
 * {@code alcoholMarkingPlugin}.
 */
public class EgaisFrontServicesTest {

    /**
     * JUnit creates a new instance of the class for each test method, so every test gets its own
     * server and data, which stop() closes afterwards.
     */
    private final EgaisServer egais = new EgaisServer();

    @After
    public void stop() throws InterruptedException {
        egais.close();
    }

    @Test
    public void markConfirmationTakesTheNumberOfItsInvoice() {
        // The user the first front call is made as; the later calls in the same lambda go through
        // the same rpc without calling as(user) again.
        User user = egais.egaisUser();
        // The invoice the confirmation refers to; its id links the two, and its waybill number is
        // the only document number the save accepts.
        EgaisIncomingInvoice invoice = egais.incomingInvoice(EgaisIncomingInvoiceStatus.NO_ACK);
        RpcClient.inside(egais.server, rpc -> {
            // The confirmation points at the invoice only by its id and is still PENDING.
            EgaisMarkConfirm confirm = new EgaisMarkConfirm(Guid.next(), false, EgaisMarkConfirmStatus.PENDING,
                    EgaisServer.FSRAR_ID, null, invoice.getId());
            // A number that differs from the invoice's waybill number, so the first save must come
            // back invalid.
            confirm.setDocumentNumber("other");
            DocumentValidationResult wrongNumber = (DocumentValidationResult) rpc.as(user).call("egaisDocumentsFront",
                    "saveOrUpdateEgaisMarkConfirmFromFront", confirm);
            assertFalse(wrongNumber.isValid());
            // The rejected result carries the invoice's waybill number as the suggested number, so
            // the front can offer the right one.
            assertEquals(invoice.getWbNumber(), wrongNumber.getOtherSuggestedNumber());

            // The same confirmation object is saved again, now with the matching number.
            confirm.setDocumentNumber(invoice.getWbNumber());
            assertTrue(((DocumentValidationResult) rpc.call("egaisDocumentsFront", "saveOrUpdateEgaisMarkConfirmFromFront", confirm)).isValid());
            @SuppressWarnings("unchecked")
            Collection<EgaisMarkConfirm> confirms = (Collection<EgaisMarkConfirm>) rpc.call("egaisDocuments", "getEgaisMarkConfirmByInvoiceId", invoice.getId());
            // Exactly one confirmation is expected for the invoice, and it must be this one, so
            // the rejected first save stored nothing.
            assertEquals(1, confirms.size());
            assertEquals(confirm.getId(), confirms.iterator().next().getId());
        });
    }

    @Test
    public void strongAlcoholByVolumeAndPackedBeerAreInThePluginNomenclature() {
        // All setup runs in one transaction on the server, so the nomenclature call below sees
        // every unit, class and product.
        egais.server.run(() -> egais.em.runTransacted(() -> {
            // Two system units are saved so that a product's main unit can be liters or pieces.
            MeasureUnit liter = new MeasureUnit(Guid.next(), "l");
            liter.setSystem(true);
            liter.setSystemName("lt");
            MeasureUnit piece = new MeasureUnit(Guid.next(), "pc");
            piece.setSystem(true);
            piece.setSystemName("pieces");
            egais.em.save(liter);
            egais.em.save(piece);
            // For each AlcoholType this builds a class group, a class and a goods product linked
            // to that class, all named after the type.
            for (AlcoholType type : AlcoholType.values()) {
                AlcoholClassGroup group = new AlcoholClassGroup(Guid.next(), type.name(), type);
                AlcoholClass alcoholClass = new AlcoholClass(Guid.next(), type.name(), type.name());
                alcoholClass.setAlcoholClassGroup(group);
                egais.em.save(group);
                egais.em.save(alcoholClass);
                Product product = new Product(Guid.next(), ProductType.GOODS, type.name(), null, null);
                product.setAlcoholClass(alcoholClass);
                // Only the STRONG product is measured in liters; every other type gets pieces.
                product.setMainUnit(type == AlcoholType.STRONG ? liter : piece);
                egais.em.save(product);
            }
            // A product with no alcohol class, which must not appear in the nomenclature.
            egais.em.save(new Product(Guid.next(), ProductType.GOODS, "Juice", null, null));
        }));
        RpcClient.inside(egais.server, rpc -> {
            @SuppressWarnings("unchecked")
            List<AlcoholMarkingPluginNomenclatureItemDto> nomenclature = (List<AlcoholMarkingPluginNomenclatureItemDto>)
                    rpc.call("alcoholMarkingPlugin", "getNomenclature");
            // One product per AlcoholType plus the juice were stored, but only two items are
            // expected: the STRONG product and the packed beer.
            assertEquals(2, nomenclature.size());
            for (AlcoholMarkingPluginNomenclatureItemDto item : nomenclature) {
                // The item is matched by its product name, since the order of the list is not
                // asserted.
                assertEquals(item.getRawProduct().getName().equals("STRONG") ? AlcoholMarkingPluginAlcoholType.LIQUOR
                        : AlcoholMarkingPluginAlcoholType.PACKED_BEER, item.getAlcoholType());
                // Every item expects exactly one liter per portion; compareTo ignores scale, so 1
                // and 1.000 both pass.
                assertEquals(0, BigDecimal.ONE.compareTo(item.getLitersInPortion()));
            }
        });
    }
}
