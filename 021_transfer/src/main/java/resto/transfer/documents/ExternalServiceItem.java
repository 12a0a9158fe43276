/*
 * Builds the transfer form of one service document line. toExternal copies product, amount,
 * container, store, prices and VAT figures from a ServiceItem, taking the department from the
 * service only as a fallback, and the account rides along as an extra field with plain accessors.
 */
package resto.transfer.documents;

import org.jetbrains.annotations.NotNull;
import org.springframework.util.StringUtils;

import resto.back.accounting.Account;
import resto.back.store.services.BaseService;
import resto.back.store.services.ServiceItem;
import resto.db.DataClass;
import resto.utils.ProductHelper;

@DataClass
public class ExternalServiceItem extends ExternalInvoiceItem{
    private Account account;

    @NotNull
    public static ExternalServiceItem toExternal(@NotNull BaseService<?> service, @NotNull ServiceItem invoiceItem) {
        ExternalServiceItem extInvoice = new ExternalServiceItem();
        extInvoice.setProduct(invoiceItem.getProduct(), invoiceItem.getAmount(), invoiceItem.getContainerId());
        extInvoice.setStore(invoiceItem.getStore());
        // The service's department is used only when setting product and store left the department
        // id null or empty.
        if (StringUtils.isEmpty(extInvoice.getDepartmentId())) {
            extInvoice.setDepatment(service.getDepartment());
        }
        extInvoice.setPriceWithNds(invoiceItem.getPrice());
        extInvoice.setSumWithNds(invoiceItem.getSumAfterDiscount());
        extInvoice.setNds(invoiceItem.getSumNds());
        extInvoice.setNdsPercent(invoiceItem.getNdsPercent());
        // NdsPercent is the line's own rate, while NdsProductPercent comes from the product's VAT
        // setting, so the two may differ.
        extInvoice.setNdsProductPercent(ProductHelper.getVatPercent(invoiceItem.getProduct()));
        extInvoice.setAccount(invoiceItem.getAccount());
        return extInvoice;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }
}
