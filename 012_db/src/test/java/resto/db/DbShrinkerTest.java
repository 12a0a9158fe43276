package resto.db;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.Test;

import resto.TestProperties;
import resto.TestServer;
import resto.back.accounting.ChartOfAccounts;
import resto.back.store.IncomingInvoice;
import resto.back.store.Product;
import resto.back.store.ProductType;
import resto.back.store.Store;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.TypedCriteria;
import resto.edi.systems.EdiSystem;
import resto.edi.systems.EdiSystemType;
import resto.front.CafeSetup;
import resto.front.User;
import resto.front.delivery.DeliverySettings;
import resto.utils.reflect.ReflectionUtil;

public class DbShrinkerTest {

    @Test
    public void explore() throws Exception {
        TestServer server = new TestServer(TestProperties.of("db-shrink-date", "2024.03.10"),
                new ClassPathEntityClassesResolver().getEntityClasses().stream().filter(c -> !c.getSimpleName().equals("PayInOutEvent")).toArray(Class[]::new)).createSchema().loaded(0);
        AsyncEntityManager em = server.entityManager;
        server.run(() -> {
            Date shrinkDate = server.properties.getDbShrinkDate();
            Store store = new Store(Guid.next(), "1", "Bar", "", null);
            Product tea = new Product(Guid.next(), ProductType.GOODS, "Tea", null, null);
            User supplier = em.callTransacted(() -> {
                Guid unspecified = PredefinedGuids.EDI_SYSTEM_UNSPECIFIED_API_GUID.getId();
                if (em.getOrLoadCachedEntity(EdiSystem.class, unspecified) == null) {
                    em.save(new EdiSystem(unspecified, "", EdiSystemType.UNSPECIFIED_EDI_SYSTEM));
                }
                CafeSetup cafe = new CafeSetup(Guid.next(), ChartOfAccounts.createDefault(), new DeliverySettings(Guid.next()));
                User admin = new User(Guid.next(), "Admin", null, null, null, false, false, true, true);
                em.save(store);
                em.save(tea);
                return new User(Guid.next(), "Supplier", null, null, null, true, false, false, false);
            });
            HibernateSession.exec(() -> HibernateSession.get().save(Entity.create(DbShrinkInfo.class, Guid.next())));
            for (Date date : new Date[]{new Date(shrinkDate.getTime() - 5 * 86_400_000L), new Date(shrinkDate.getTime() + 2 * 86_400_000L)}) {
                IncomingInvoice invoice = new IncomingInvoice(date, supplier, "1");
                invoice.addItem(tea, store, new BigDecimal("2"), new BigDecimal("100"));
                em.runTransacted(() -> invoice.saveAndProcess(null, date));
            }
            server.get(EntitiesFlushTimer.class).flushOnStartup();
            try {
                new DbShrinker(shrinkDate, new java.util.HashSet<>(java.util.Collections.singleton(resto.back.employees.PayInOutEvent.class))).run();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
