package resto.back.store;

import java.math.BigDecimal;

import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.AccessType;
import org.jetbrains.annotations.Nullable;

import resto.db.Guid;

/**
 * Строка накладной: товар (возможно, в фасовке), заявленное и фактическое количество.
 */
@MappedSuperclass
@AccessType("field")
public abstract class AbstractInvoiceItem extends AbstractProductWithUnitDocumentItem {

    protected AbstractInvoiceItem() {
    }

    protected AbstractInvoiceItem(Guid id, int num) {
        super(id, num);
    }

    /** Фактически принятое количество в основной единице товара. */
    @Nullable
    public abstract BigDecimal getActualAmount();
}
