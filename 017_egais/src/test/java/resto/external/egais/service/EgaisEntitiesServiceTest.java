/*
 * Saves one organization and one product, then reads them through the egaisEntities RPC service
 * from revision -1, which returns both. The product is deleted twice, and only the first call
 * counts it. An update from the first answer's revisionTo then holds the deleted product but no
 * organization. Restoring the product counts it once and clears its deleted flag.
 */
package resto.external.egais.service;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;

import resto.db.Guid;
import resto.external.egais.EgaisServer;
import resto.external.egais.model.EgaisEntitiesUpdate;
import resto.external.egais.model.entities.EgaisOrganizationEntity;
import resto.external.egais.model.entities.EgaisProductEntity;
import resto.rpc.RpcClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The reference data of the state system (organizations, products) as the back office and the
 * front keep them through {@code egaisEntities}: the changes after a revision, deletion and restore.
 */
public class EgaisEntitiesServiceTest {

    private final EgaisServer egais = new EgaisServer();

    @After
    public void stop() throws InterruptedException {
        egais.close();
    }

    @Test
    public void changedEntitiesAreGivenAfterTheRevisionAndProductsAreDeletedAndRestoredOnce() {
        // Both entities are saved in one transaction; the organization is the producer named in
        // the product info.
        EgaisProductEntity vodka = egais.server.call(() -> egais.em.callTransacted(() -> {
            EgaisOrganizationEntity distillery = new EgaisOrganizationEntity(Guid.next(), EgaisServer.SUPPLIER_RAR_ID, "Distillery");
            distillery.setOrgInfoV2(EgaisServer.organization(EgaisServer.SUPPLIER_RAR_ID, "Distillery"));
            egais.em.save(distillery);
            EgaisProductEntity product = new EgaisProductEntity(Guid.next(), "0000000000000000001", "Vodka");
            product.setProductInfoV2(EgaisServer.product("0000000000000000001"));
            egais.em.save(product);
            return product;
        }));
        RpcClient.inside(egais.server, rpc -> {
            // Asks for everything from revision -1, and one organization and one product are
            // expected.
            EgaisEntitiesUpdate all = (EgaisEntitiesUpdate) rpc.call("egaisEntities", "getEgaisEntitiesUpdate", -1, null);
            assertEquals(1, all.getOrganizations().size());
            assertEquals(1, all.getProducts().size());

            assertEquals(1, rpc.call("egaisEntities", "deleteEgaisProductEntities", Collections.singletonList(vodka.getId())));
            // Deleting an already deleted product is not counted, so the second call returns 0.
            assertEquals(0, rpc.call("egaisEntities", "deleteEgaisProductEntities", Collections.singletonList(vodka.getId())));
            // Checked on the object from the setup transaction, so the test expects the service to
            // mark that same instance.
            assertTrue(vodka.isDeleted());
            // Only what changed after the first answer's revisionTo is returned: the deleted
            // product, but not the unchanged organization.
            EgaisEntitiesUpdate changes = (EgaisEntitiesUpdate) rpc.call("egaisEntities", "getEgaisEntitiesUpdate", all.getRevisionTo(), null);
            assertEquals(0, changes.getOrganizations().size());
            assertEquals(1, changes.getProducts().size());

            assertEquals(1, rpc.call("egaisEntities", "unDeleteEgaisProductEntities", Collections.singletonList(vodka.getId())));
            // The restore must clear the flag on the same instance that the deletion set.
            assertTrue(!vodka.isDeleted());
        });
    }
}
