/*
 * Checks that the scheduled processor job refuses Kontur messages naming documents the server
 * lacks, and reads no files while loading from the file system is off. Each test builds a server
 * over the temporary folder, writes messages there through KonturMessageFileService, then runs the
 * job inside that server. It then looks for each file in error/ and for its .error.txt reason.
 */
package resto.edi.transfer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import resto.TestProperties;
import resto.TestServer;
import resto.core.RestoServiceLocator;
import resto.core.threadpool.BackgroundTaskTracker;
import resto.db.PredefinedGuids;
import resto.edi.documents.processing.EdiDocumentException;
import resto.edi.systems.EdiSystem;
import resto.edi.systems.EdiSystemType;
import resto.edi.transfer.parser.KonturMessageAssembler;
import resto.edi.transfer.parser.dto.DocumentIdentifierDTO;
import resto.edi.transfer.parser.dto.InvoiceDTO;
import resto.edi.transfer.parser.dto.OrderDTO;
import resto.edi.transfer.parser.dto.OrderResponseStatusDTO;
import resto.event.UserActionEvent;
import resto.event.UserEvent;

import static org.junit.Assert.assertTrue;

/**
 * The scheduled job that handles the Kontur messages of the exchange folder in the server, when
 * the setting {@code kontur-exchange-load-documents-from-filesystem} is on: a message that names
 * no document the server knows is refused and its file goes to error/ with the reason.
 */
public class KonturFilesProcessorJobTest {

    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards, and its root is the
     * exchange path. Both servers of a test therefore share one folder.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private TestServer server(boolean loadFromFiles) {
        // Only the entity classes listed here are registered. loaded(0) brings the server up
        // before anything is saved.
        TestServer server = new TestServer(TestProperties.of(
                "kontur-exchange-load-documents-from-filesystem", String.valueOf(loadFromFiles),
                "kontur-exchange-path", folder.getRoot().getPath()), EdiSystem.class, UserActionEvent.class, UserEvent.class)
                .createSchema().loaded(0);
        // The Kontur EdiSystem under its predefined id is the only entity saved. No order,
        // despatch or invoice exists, so every message the tests write names an unknown document.
        server.run(() -> server.entityManager.runTransacted(() -> server.entityManager.save(new EdiSystem(
                PredefinedGuids.EDI_SYSTEM_KONTUR_GUID.getId(), "Kontur", EdiSystemType.KONTUR_EDI_SYSTEM))));
        return server;
    }

    private Path received(TestServer server, Object document) {
        // saveMessage is called inside server.call because the service comes from the running
        // server's locator. Its IOException is rethrown as an AssertionError, which fails the test
        // while keeping the cause.
        return server.call(() -> {
            try {
                return RestoServiceLocator.get(KonturMessageFileService.class)
                        .saveMessage(null, KonturMessageAssembler.assembleEDIMessage(document, "1", "2", false));
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
    }

    private static OrderDTO order() {
        // The number ORD-42 is the text that the refusal reasons for the order response and the
        // despatch advice are expected to contain. Line items are empty, not null.
        OrderDTO order = new OrderDTO();
        order.setNumber("ORD-42");
        order.setDate(new Date());
        order.setLineItems(new OrderDTO.LineItems());
        return order;
    }

    private static InvoiceDTO invoice(DocumentIdentifierDTO despatch) {
        // Passing null as the despatch identifier gives an invoice that names no despatch at all,
        // so only its own number INV-7 can appear in the reason.
        InvoiceDTO invoice = new InvoiceDTO();
        invoice.setNumber("INV-7");
        invoice.setDate(new Date());
        invoice.setDespatchIdentificator(despatch);
        return invoice;
    }

    /** Runs the scheduled job of the server, as its scheduler does. */
    private static void process() {
        // The job is built directly with the server's task tracker. It must run inside server.run,
        // since RestoServiceLocator is resolved from the current server.
        new KonturFilesProcessorJob(RestoServiceLocator.get(BackgroundTaskTracker.class)).execute();
    }

    /** The file is in error/, refused by the processing for the document that it names. */
    private void assertRefused(Path file, String namedDocument) throws IOException {
        // The reason lies beside the moved file as "<name>.error.txt" and is read as UTF-8. It
        // must name EdiDocumentException and the refused document.
        File error = new File(folder.getRoot(), "error/" + file.getFileName());
        assertTrue(file + " is not in error/", error.isFile());
        String reason = new String(Files.readAllBytes(new File(error.getPath() + ".error.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(reason, reason.contains(EdiDocumentException.class.getName()));
        assertTrue(reason, reason.contains(namedDocument));
    }

    @Test
    public void orderResponseToUnknownOrderGoesToErrorFolder() throws IOException {
        TestServer server = server(true);
        Path response = received(server, KonturMessageAssembler.assembleOrderResponse(order(), OrderResponseStatusDTO.ACCEPTED));

        server.run(KonturFilesProcessorJobTest::process);

        assertRefused(response, "ORD-42");
    }

    @Test
    public void despatchAndInvoicesWithoutKnownDocumentAreRefusedAndNothingIsReadWhenTheSettingIsOff() throws IOException {
        // With the setting off, the job runs but leaves the despatch file where it was written.
        TestServer off = server(false);
        Path despatch = received(off, KonturMessageAssembler.assembleDespatchAdvice(order()));
        off.run(KonturFilesProcessorJobTest::process);
        assertTrue(Files.exists(despatch));

        // The second server sees the same folder, so the despatch file left behind is processed
        // now. It is refused for ORD-42, the order it was built from.
        TestServer server = server(true);
        DocumentIdentifierDTO unknownDespatch = new DocumentIdentifierDTO();
        unknownDespatch.setNumber("DESP-9");
        unknownDespatch.setDate(new Date());
        Path invoiceWithoutDespatch = received(server, invoice(null));
        // This invoice names despatch DESP-9, which no server holds, so the reason names DESP-9
        // rather than the invoice.
        Path invoiceOfUnknownDespatch = received(server, invoice(unknownDespatch));

        server.run(KonturFilesProcessorJobTest::process);

        assertRefused(despatch, "ORD-42");
        assertRefused(invoiceWithoutDespatch, "INV-7");
        assertRefused(invoiceOfUnknownDespatch, "DESP-9");
    }
}
