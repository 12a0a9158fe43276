package resto.edi.documents.dao;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.Guid;
import resto.edi.documents.EdiDocumentIdentifier;
import resto.edi.documents.EdiIncomingInvoice;
import resto.edi.documents.EdiOrderDocument;
import resto.edi.systems.EdiSystem;
import resto.front.User;

/**
 * Доступ к ЭДО-документам.
 */
public interface EdiDocumentsDao {

    /** Предопределённая система ЭДО Контур. */
    @NotNull
    EdiSystem getKonturEdiSystem();

    /**
     * May return null.
     */
    @Nullable
    EdiOrderDocument getEdiOrder(@NotNull EdiSystem ediSystem, @NotNull EdiDocumentIdentifier ediId);

    /** Для системы Контур поставщик должен быть null. */
    @Nullable
    EdiIncomingInvoice getEdiInvoice(@NotNull EdiSystem ediSystem, @Nullable User supplier, @NotNull EdiDocumentIdentifier ediId);

    /** Приходные накладные по ЭДО-заказу. */
    @NotNull
    Set<EdiIncomingInvoice> getEdiInvoicesByOrderId(@NotNull Guid orderId);

    /** Незавершённые заказы системы (и продавца, если он задан). */
    @NotNull
    List<EdiOrderDocument> getOrdersNotComplete(@NotNull EdiSystem ediSystem, @Nullable User seller);
}
