/*
 * Runs replication DTOs through FranchiseSerializer on a server with franchise replication turned
 * on. A price category is serialized, read back and imported with FranchiseExchangeService, while
 * a measure unit and a production order blank are checked as their DTOs carry them. The serializer
 * is initialized before each use.
 */
package resto.franchise;

import java.io.StringReader;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;

import resto.TestProperties;
import resto.TestServer;
import resto.back.pricing.AbsoluteValuePricingStrategy;
import resto.back.pricing.ClientPriceCategory;
import resto.back.pricing.RoundingPricingStrategy;
import resto.back.store.MeasureUnit;
import resto.chain.menu.RoundMode;
import resto.chain.corporation.Department;
import resto.chain.menu.RoundRule;
import resto.chain.production.ProductionOrderBlank;
import resto.db.Guid;
import resto.franchise.dto.MeasureUnitDto;
import resto.franchise.dto.PriceCategoryDto;
import resto.franchise.dto.ProductionOrderBlankDto;
import resto.franchise.dto.ReplicationWrapperDto;
import resto.franchise.importing.FranchiseReplicationEntityUpdateContext;
import resto.localization.LocalizedMessagesImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The import of replicated entities, as the replication processor runs it behind the licence
 * check.
 */
public class FranchiseImportTest {

    /**
     * The property turns franchise replication on; only price categories and measure units are
     * registered as entities.
     */
    private final TestServer server = new TestServer(TestProperties.of("franchise-replication-enabled", "true"),
            ClientPriceCategory.class, MeasureUnit.class).loaded(0);

    /** A price category rounded by a rule comes out of the import rounded by the same rule. */
    @Test
    public void roundedPricingStrategyIsImportedWithItsRoundRule() {
        server.run(() -> {
            // A change of -5 by absolute value, wrapped in rounding by the MATH mode to a
            // precision of 10.
            ClientPriceCategory master = new ClientPriceCategory(Guid.next(), "Staff", "S", new RoundingPricingStrategy(
                    new AbsoluteValuePricingStrategy(new BigDecimal("-5")), new RoundRule(RoundMode.MATH, BigDecimal.TEN)));
            FranchiseSerializer serializer = server.get(FranchiseSerializer.class);
            serializer.initialize();
            ReplicationWrapperDto wrapper = new ReplicationWrapperDto(Collections.singletonList(new PriceCategoryDto(master)));
            // The wrapper goes through text both ways before the import, so the rule must survive
            // serialization as well as import.
            FranchiseExchangeService.importNomenclature(new FranchiseReplicationEntityUpdateContext(
                    serializer.deserialize(new StringReader(serializer.serialize(wrapper)))));

            ClientPriceCategory imported = server.entityManager.getStrict(ClientPriceCategory.class, master.getId());
            assertTrue(imported.getDefaultPricingStrategy() instanceof RoundingPricingStrategy);
            RoundingPricingStrategy rounding = (RoundingPricingStrategy) imported.getDefaultPricingStrategy();
            // assertEquals on BigDecimal uses equals, which compares scale too, so 10 must come
            // back as TEN and not as 10.0.
            assertEquals(BigDecimal.TEN, rounding.getRoundRule().getPrecision());
            assertEquals(new BigDecimal("-5"), ((AbsoluteValuePricingStrategy) rounding.getBaseStrategy()).getDelta());
        });
    }

    /** A measure unit goes out for replication with its full name, not its short one. */
    @Test
    public void measureUnitIsReplicatedWithItsFullName() {
        server.run(() -> server.entityManager.runTransacted(() -> {
            // The first text is the short name, the second the full one; the DTO must take the
            // second.
            MeasureUnit piece = new MeasureUnit(Guid.next(), new LocalizedMessagesImpl("pcs"), new LocalizedMessagesImpl("piece"));
            assertEquals("piece", new MeasureUnitDto(piece).getFullName());
        }));
    }

    /** A production order blank goes out for replication with the date it was changed. */
    @Test
    public void productionOrderBlankIsReplicatedWithItsChangeDate() {
        server.run(() -> {
            ProductionOrderBlank blank = new ProductionOrderBlank(Guid.next(), new Department(Guid.next(), "Kitchen", null));
            // A fixed instant, a million milliseconds after the epoch, so the round trip can be
            // compared exactly.
            blank.setDateChanged(new Date(1_000_000L));
            FranchiseSerializer serializer = server.get(FranchiseSerializer.class);
            serializer.initialize();
            String sent = serializer.serialize(new ReplicationWrapperDto(Collections.singletonList(new ProductionOrderBlankDto(blank))));

            ReplicationWrapperDto received = serializer.deserialize(new StringReader(sent));
            ProductionOrderBlankDto receivedBlank = (ProductionOrderBlankDto) received.getData().iterator().next();
            // Date equality is by millisecond, so the serialized form must keep the full
            // precision.
            assertEquals(new Date(1_000_000L), receivedBlank.getDateChanged());
        });
    }
}
