package resto.iikonet.orders.payments;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the receipt of a payment needs: whether it is wanted, where it goes (phone, e-mail), the
 * place of settlement.
 */
public class ChequeAdditionalInfo {

    private boolean needReceipt;
    @Nullable
    private String phone;
    @Nullable
    private String email;
    @Nullable
    private String settlementPlace;

    public ChequeAdditionalInfo(@NotNull resto.delivery.paymentitem.ChequeAdditionalInfo info) {
        this.needReceipt = info.isNeedReceiptStrict();
        this.phone = info.getPhone();
        this.email = info.getEmail();
        this.settlementPlace = info.getSettlementPlace();
    }

    public boolean isNeedReceipt() {
        return needReceipt;
    }

    @Nullable
    public String getPhone() {
        return phone;
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    @Nullable
    public String getSettlementPlace() {
        return settlementPlace;
    }

    public void setSettlementPlace(@Nullable String settlementPlace) {
        this.settlementPlace = settlementPlace;
    }
}
