/*
 * Tests two services over RPC. The front report service adds a report, sets its print flag,
 * deletes it and undeletes it. The template service stores, returns and deletes a template by
 * report type. storedXml flushes pending changes and reads the entity's xml column straight from
 * the database, so the flag check sees what was written and not the cached object.
 */
package resto.back.reports;

import java.util.Collections;

import org.junit.Test;

import resto.TestServer;
import resto.db.ByValue;
import resto.db.EntitiesFlushTimer;
import resto.db.hibernate.HibernateSession;
import resto.front.User;
import resto.front.print.reports.FrontReport;
import resto.front.print.reports.ReportSource;
import resto.front.print.stiReports.StiReportService;
import resto.front.print.stiReports.StiReportTemplate;
import resto.front.print.stiReports.StiReportType;
import resto.rpc.RpcClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The reports that the cash registers print (and whether they print them when the cash session
 * closes) and the print templates of the front are kept as the back office sends them.
 */
public class FrontReportsServicesTest {

    private final TestServer server = new TestServer(FrontReportsService.class, FrontReport.class, StiReportService.class,
            StiReportTemplate.class, User.class).createSchema().loaded(0);

    /** The entity as the database has it, once the changes are written there. */
    private String storedXml(FrontReport report) {
        // The flush comes first so that the row holds the changes made by the RPC.
        server.get(EntitiesFlushTimer.class).flushOnStartup();
        // The id is passed as text and cast to uuid in SQL; uniqueResult expects at most one row.
        return (String) HibernateSession.execReadonly(() -> HibernateSession.get()
                .createSQLQuery("select xml from entity where id = cast(:id as uuid)")
                .setParameter("id", report.getId().toString()).uniqueResult());
    }

    @Test
    public void frontReportIsAddedMarkedForPrintingAndDeleted() {
        FrontReport report = server.call(() -> new FrontReport(ReportSource.X_REPORT));
        RpcClient.inside(server, rpc -> {
            rpc.call("frontReports", "addFrontReport", new ByValue<>(report));
            // Reads the server's copy by id to check that it was stored undeleted.
            FrontReport saved = server.entityManager.get(FrontReport.class, report.getId());
            assertFalse(saved.isDeleted());
            // The map pairs each report with its new flag value.
            rpc.call("frontReports", "setPrintOnCafeSessionCloseFlag", Collections.singletonMap(saved, true));
            // Checks the stored xml rather than the object, so the flag is shown to be persisted.
            assertTrue(storedXml(report).contains("<printOnCafeSessionClose>true"));

            rpc.call("frontReports", "deleteFrontReport", saved);
            // saved comes from the server's entity manager, so it shows the server-side deleted
            // state.
            assertTrue(saved.isDeleted());
            rpc.call("frontReports", "undeleteFrontReport", saved);
            assertFalse(saved.isDeleted());
        });
    }

    @Test
    public void oneTemplateOfAType() {
        RpcClient.inside(server, rpc -> {
            // At first, no template exists for the type.
            assertNull(rpc.call("stiReportsService", "tryGetStiReportTemplate", StiReportType.COURIER_ROUTE_LIST));
            rpc.call("stiReportsService", "saveOrUpdateTemplate", new ByValue<>(new StiReportTemplate(StiReportType.COURIER_ROUTE_LIST, "<v1/>")));
            StiReportTemplate saved = (StiReportTemplate) rpc.call("stiReportsService", "tryGetStiReportTemplate", StiReportType.COURIER_ROUTE_LIST);
            assertEquals("<v1/>", saved.getTemplate());
            // A template of one type does not answer for another type.
            assertNull(rpc.call("stiReportsService", "tryGetStiReportTemplate", StiReportType.DELIVERY_INVOICE));

            rpc.call("stiReportsService", "deleteTemplate", saved);
            // After deletion the type has no template again.
            assertNull(rpc.call("stiReportsService", "tryGetStiReportTemplate", StiReportType.COURIER_ROUTE_LIST));
        });
    }
}
