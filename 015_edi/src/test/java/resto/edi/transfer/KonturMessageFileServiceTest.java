/*
 * Checks KonturMessageFileService on a real exchange folder. Messages are saved as files named by
 * document type, and loadMessages hands incoming ones to a handler in order of type. Each handled
 * file then moves to processed/, while unreadable files and files whose handler threw move to
 * error/ with a .error.txt description. Outgoing orders stay in place and appear only in
 * getFilesToSend.
 */
package resto.edi.transfer;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import resto.RestoException;
import resto.TestProperties;
import resto.TestServer;
import resto.edi.transfer.parser.KonturMessageAssembler;
import resto.edi.transfer.parser.dto.DocumentTypeDTO;
import resto.edi.transfer.parser.dto.EDIMessage;
import resto.edi.transfer.parser.dto.MeasureUnitDTO;
import resto.edi.transfer.parser.dto.OrderDTO;
import resto.edi.transfer.parser.dto.OrderItemDTO;
import resto.edi.transfer.parser.dto.OrderResponseItemDTO;
import resto.edi.transfer.parser.dto.OrderResponseItemStatusDTO;
import resto.edi.transfer.parser.dto.OrderResponseStatusDTO;
import resto.edi.transfer.parser.dto.QuantityDTO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The exchange folder of Kontur messages (setting {@code kontur-exchange-path}): messages are
 * written as "TYPE_id.xml", incoming ones are read back, handed to the handler by document type
 * and moved to processed/, or to error/ with a description when they cannot be read or handled.
 */
public class KonturMessageFileServiceTest {

    /**
     * The root of this folder is the exchange path. saved() writes here and processed/ and error/
     * are created under it.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by inServer before the test body runs, so test bodies may use it only inside the
     * runnable they pass.
     */
    private KonturMessageFileService service;

    private void inServer(Runnable test) {
        // Each test gets its own server, configured with nothing but the exchange path.
        TestServer server = new TestServer(TestProperties.of("kontur-exchange-path", folder.getRoot().getPath()));
        service = server.get(KonturMessageFileService.class);
        server.run(test);
    }

    private static OrderDTO order() {
        // The number is "42" and the date is a fixed instant. There are two lines, GTINs
        // 4600000000001 and 4600000000002, each asking 10 KGM for an amount of 100.
        OrderDTO order = new OrderDTO();
        order.setNumber("42");
        order.setDate(new Date(1_700_000_000_000L));
        order.setLineItems(new OrderDTO.LineItems());
        for (int line = 1; line <= 2; line++) {
            OrderItemDTO item = new OrderItemDTO();
            item.setLineNumber(BigInteger.valueOf(line));
            item.setGtin("460000000000" + line);
            QuantityDTO quantity = new QuantityDTO();
            quantity.setUnitOfMeasure(MeasureUnitDTO.KGM);
            quantity.setValue(new BigDecimal("10"));
            item.setRequestedQuantity(quantity);
            item.setAmount(new BigDecimal("100"));
            order.getLineItems().getLineItem().add(item);
        }
        return order;
    }

    private Path saved(Object document) {
        try {
            // "1111" is the sender that the read-back header is expected to report. IOException
            // becomes an AssertionError because callers are lambdas that cannot throw it.
            return service.saveMessage(null, KonturMessageAssembler.assembleEDIMessage(document, "1111", "2222", false));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void orderResponseWrittenToTheFolderIsReadBackHandledAndMovedToProcessed() {
        inServer(() -> {
            Path file = saved(KonturMessageAssembler.assembleOrderResponse(order(), OrderResponseStatusDTO.CHANGED));
            // The ORDRSP_ prefix comes from the message's document type.
            assertTrue(file.getFileName().toString().startsWith("ORDRSP_"));

            List<EDIMessage> handled = new ArrayList<>();
            service.loadMessages(handled::add);

            assertEquals(1, handled.size());
            EDIMessage message = handled.get(0);
            assertEquals(DocumentTypeDTO.ORDRSP, message.getInterchangeHeader().getDocumentType());
            assertEquals("1111", message.getInterchangeHeader().getSender());
            assertEquals("42", message.getOrderResponse().getOriginOrder().getNumber());
            List<OrderResponseItemDTO> lines = message.getOrderResponse().getLineItems().getLineItem();
            // compareTo is used because BigDecimal.equals also compares scale, so 9 and 9.0 would
            // differ.
            assertEquals(0, new BigDecimal("9").compareTo(lines.get(0).getConfirmedQuantity().getValue()));
            assertEquals(MeasureUnitDTO.KGM, lines.get(0).getConfirmedQuantity().getUnitOfMeasure());
            assertEquals(OrderResponseItemStatusDTO.REJECTED, lines.get(1).getStatus());

            // A handled file is moved, not copied: it is gone from the root and present under
            // processed/.
            assertFalse(Files.exists(file));
            assertTrue(new File(folder.getRoot(), "processed/" + file.getFileName()).isFile());
        });
    }

    @Test
    public void outgoingOrderIsListedToSendAndNotReadAsIncoming() {
        inServer(() -> {
            Path file = saved(order());
            // The saved order must be the only file listed to send.
            assertEquals(Collections.singletonList(file.toFile()), service.getFilesToSend());

            // The handler fails the test if called, and the file must stay where it is, so loading
            // skips outgoing order files.
            service.loadMessages(m -> { throw new AssertionError("an outgoing message was handled"); });
            assertTrue(Files.exists(file));
        });
    }

    @Test
    public void messagesAreHandledOrderResponsesFirstThenDespatchAdvicesThenInvoices() {
        inServer(() -> {
            // The despatch advice is written before the response, yet the response is handled
            // first. Handling order therefore follows document type, not write order.
            saved(KonturMessageAssembler.assembleDespatchAdvice(order()));
            saved(KonturMessageAssembler.assembleOrderResponse(order(), OrderResponseStatusDTO.ACCEPTED));

            List<DocumentTypeDTO> types = new ArrayList<>();
            service.loadMessages(m -> types.add(m.getInterchangeHeader().getDocumentType()));
            assertEquals(Arrays.asList(DocumentTypeDTO.ORDRSP, DocumentTypeDTO.DESADV), types);
        });
    }

    @Test
    public void unreadableFileAndFileWhoseHandlerFailsGoToErrorWithTheirDescriptionWhileOthersAreProcessed()
            throws IOException {
        // The file is written before the server starts and holds XML cut short, so it cannot be
        // parsed when loading.
        Files.write(folder.getRoot().toPath().resolve("INVOIC_broken.xml"), "<eDIMessage".getBytes(StandardCharsets.UTF_8));
        inServer(() -> {
            Path failing = saved(KonturMessageAssembler.assembleDespatchAdvice(order()));
            Path good = saved(KonturMessageAssembler.assembleOrderResponse(order(), OrderResponseStatusDTO.ACCEPTED));

            // Only DESADV messages make the handler throw. The exception text must reach the error
            // description while the response is still handled.
            service.loadMessages(m -> {
                if (m.getInterchangeHeader().getDocumentType() == DocumentTypeDTO.DESADV) {
                    throw RestoException.format("handler failed");
                }
            });

            File error = new File(folder.getRoot(), "error");
            assertTrue(new File(error, "INVOIC_broken.xml").isFile());
            assertTrue(new File(error, "INVOIC_broken.xml.error.txt").isFile());
            assertTrue(new File(error, failing.getFileName().toString()).isFile());
            assertTrue(contents(new File(error, failing.getFileName() + ".error.txt")).contains("handler failed"));
            assertTrue(new File(folder.getRoot(), "processed/" + good.getFileName()).isFile());
            // All three files have left the root: two went to error/ and one to processed/. The
            // File::isFile filter skips those two directories.
            assertEquals(Collections.emptyList(), Arrays.asList(folder.getRoot().listFiles(File::isFile)));
        });
    }

    /**
     * Reads the whole file as UTF-8, with IOException failing the test.
     */
    private static String contents(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
