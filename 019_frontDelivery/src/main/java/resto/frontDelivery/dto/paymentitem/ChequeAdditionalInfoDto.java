package resto.frontDelivery.dto.paymentitem;

import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;

/**
 * Дополнительная информация по оплате, для фискального чека.
 */
@DataClass
public class ChequeAdditionalInfoDto {

    /**
     * Признак необходимости печатать фискальный чек.
     * Дополнительные свойства чека можно настроить через поля {@link ChequeAdditionalInfoDto#phone} и {@link ChequeAdditionalInfoDto#email}.
     */
    private boolean needReceipt;

    /**
     * Свойство для чека, задаёт телефон покупателя.
     */
    @Nullable
    private String phone;

    /**
     * Свойство для чека, задаёт email покупателя.
     */
    @Nullable
    private String email;

    /**
     * Свойство для чека, задаёт место расчётов.
     */
    @Nullable
    private String settlementPlace;

    /**
     * Framework constructor. These defaults mean no receipt is requested and no buyer contact or
     * settlement place is set.
     */
    @ConstructorWithoutArgs
    protected ChequeAdditionalInfoDto() {
        this.needReceipt = false;
        this.phone = null;
        this.email = null;
        this.settlementPlace = null;
    }

    /**
     * Values are stored as given. Contact fields may be null even when a receipt is requested, and
     * their format is not checked.
     */
    public ChequeAdditionalInfoDto(boolean needReceipt, @Nullable String phone, @Nullable String email, @Nullable String settlementPlace) {
        this.needReceipt = needReceipt;
        this.phone = phone;
        this.email = email;
        this.settlementPlace = settlementPlace;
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
}
