/*
 * Remote service operations for incoming ЕГАИС invoices. One operation loads an invoice by its id
 * through the entity manager. The other links the invoice items to products using the supplier
 * price list for a given date. Both check CAN_EDIT_EGAIS_DOCUMENTS before doing anything else.
 */
package resto.external.egais.service;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

import resto.caller.Arg;
import resto.caller.Op;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.external.egais.model.EgaisAbstractInvoice;
import resto.external.egais.transfer.EgaisInvoiceItemsLinker;
import resto.permissions.Permission;
import resto.permissions.PermissionHelper;
import resto.rpc.NotTransacted;
import resto.rpc.RemoteService;

/**
 * Сервис приемки обработки входящих накладных
 */
@RemoteService(name = "egaisInvoices")
public class EgaisInvoicesService {
    /**
       Возвращает накладную по ее идентификатору

       @param id Идентификатор входящей накладной от поставщика
     */
    @Op
    public static @NotNull EgaisAbstractInvoice getEgaisInvoice(@Arg("id") @NotNull Guid id) {
        PermissionHelper.checkPermission(Permission.CAN_EDIT_EGAIS_DOCUMENTS);
        // The permission check comes first, so a caller without the right never reaches the
        // lookup.
        final EntityManager em = RestoServiceLocator.get(EntityManager.class);
        return em.getStrict(EgaisAbstractInvoice.class, id);
    }

    @NotTransacted
    @Op
    public static @NotNull EgaisAbstractInvoice linkProductsBySupplierPriceList(
            @Arg("egaisInvoice") @NotNull EgaisAbstractInvoice egaisInvoice,
            @Arg("date") @NotNull Date date) {
        PermissionHelper.checkPermission(Permission.CAN_EDIT_EGAIS_DOCUMENTS);
        // The linker runs on the invoice passed in, and that same object is returned. Nothing here
        // reloads or saves it.
        EgaisInvoiceItemsLinker.linkProductsBySupplierPriceList(egaisInvoice, date);
        return egaisInvoice;
    }
}
