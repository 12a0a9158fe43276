package resto.front.processing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import resto.back.documents.DocumentStatus;
import resto.back.sales.ItemSaleEvent;
import resto.back.sales.OrderPaymentEvent;
import resto.utils.log4j.RestoLogger;

/**
 * What one processing of sales into store documents collects: the paid orders and their sales
 * ({@link #sessionWriteoff()}).
 */
public class DocumentProcessingState {

    /**
     * There is one collection per state, kept for its whole life; process() does not clear it.
     */
    private final SessionWriteoff sessionWriteoff = new SessionWriteoff();

    /** The sales of cash sessions that are processed into sales and write-off documents. */
    @NotNull
    public SessionWriteoff sessionWriteoff() {
        return sessionWriteoff;
    }

    /**
     * Sales of cash sessions and the orders they were paid in. {@link #process()} makes a document
     * for each header of the sales (see {@link SessionWriteoffHelper}), saves it processed and
     * returns the documents made.
     */
    public static class SessionWriteoff {

        private static final RestoLogger LOG = RestoLogger.getLogger();

        private final List<OrderPaymentEvent> orders = new ArrayList<>();
        private final List<ItemSaleEvent> events = new ArrayList<>();

        public void add(@NotNull OrderPaymentEvent order) {
            // Unlike addOrders, this does not skip a null order.
            orders.add(order);
        }

        public void addOrders(@NotNull Collection<OrderPaymentEvent> orders) {
            for (OrderPaymentEvent order : orders) {
                // Null orders are skipped; they would otherwise count in the logged order total.
                if (order != null) {
                    this.orders.add(order);
                }
            }
        }

        public void addEvents(@NotNull Collection<ItemSaleEvent> events) {
            // The events are added as given; no null check is made here.
            this.events.addAll(events);
        }

        /**
         * Makes, saves and processes the documents of the sales added, and returns them. The sales
         * stay added (a second call makes the documents again).
         */
        @NotNull
        @SuppressWarnings({"unchecked", "rawtypes"})
        public Collection<PartiallyProcessableDocument<?, ?>> process() {
            // A LinkedHashMap keeps the documents in the order of the first sale of each header,
            // so they are saved and returned in that order.
            Map<DocumentHeader, PartiallyProcessableDocument<?, ?>> documents = new LinkedHashMap<>();
            for (ItemSaleEvent event : events) {
                DocumentProcessor processor = event.getDocumentProcessor();
                // Sales paid by a type that makes no documents are skipped.
                if (processor == null) {
                    continue;
                }
                DocumentHeader header = processor.getHeader(event);
                // A processor returns null for a sale that needs no document.
                if (header == null) {
                    continue;
                }
                // Relies on the equals and hashCode of DocumentHeader: sales with equal headers
                // share one document.
                PartiallyProcessableDocument<?, ?> document = documents.get(header);
                if (document == null) {
                    document = (PartiallyProcessableDocument<?, ?>) processor.createDocument(header);
                    documents.put(header, document);
                }
                processor.addEvent(document, event);
            }
            for (PartiallyProcessableDocument<?, ?> document : documents.values()) {
                // The order count is the total added, not the number of orders in this one
                // document.
                LOG.info.format("Session %s: %s made from %d orders", document.getSessionId(), document, orders.size());
                document.saveWithStatus(DocumentStatus.PROCESSED);
            }
            // A copy of the map's values is returned, so the caller can change the result without
            // touching the map.
            return new ArrayList<>(documents.values());
        }
    }
}
