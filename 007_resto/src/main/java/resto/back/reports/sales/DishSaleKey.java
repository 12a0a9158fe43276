/*
 * Identifies what a sale is grouped by: an optional document id, an optional date, a product, and
 * an optional conception and group. getData lists these five fields in one fixed order, and both
 * hashCode and equals are built on that array, so a field added to the key counts only if it is
 * added there. The hash is computed lazily and cached in a transient field marked @Transient.
 */
package resto.back.reports.sales;

import java.util.Arrays;
import java.util.Date;

import javax.persistence.Transient;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.Product;
import resto.config.Conception;
import resto.config.Group;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.Guid;
import resto.utils.DateUtils;

@DataClass
public class DishSaleKey {

    /**
     * Marks the hash as not yet computed; a key whose real hash happens to be -1 simply recomputes
     * it on every call and still returns the right value.
     */
    private static final int UNASSIGNED_HASH_CODE = -1;

    @Nullable
    private Guid documentId;

    @Nullable
    private Date date;

    @NotNull
    private Product product;

    @Nullable
    private Conception conception;

    @Nullable
    private Group group;

    @Transient
    private transient int hashCode;

    /**
     * Leaves product null despite its annotation and the hash unassigned, so the hash reflects
     * whatever the fields hold when it is first computed.
     */
    @ConstructorWithoutArgs
    protected DishSaleKey() {
        hashCode = UNASSIGNED_HASH_CODE;
        product = null;
    }

    /**
     * Конcтрктор.
     * @param documentId - идентификатор чека (договора на услугу).
     * @param date - дата чека(можно не указывать).
     * @param product - продукт.
     * @param conception - концепция.
     * @param group - группа.
     */
    public DishSaleKey(@Nullable Guid documentId, @Nullable Date date, @NotNull Product product,
                       @Nullable Conception conception, @Nullable Group group) {
        hashCode = UNASSIGNED_HASH_CODE;
        this.documentId = documentId;
        this.date = DateUtils.copyDate(date);
        this.product = product;
        this.conception = conception;
        this.group = group;
    }

    public DishSaleKey(DishSaleKey key) {
        // A null key fails with a NullPointerException; the date goes through copyDate again, as
        // in the main constructor.
        this(key.getDocumentId(), key.getDate(), key.getProduct(), key.getConception(), key.getGroup());
    }

    @NotNull
    private Object[] getData() {
        return new Object[] { documentId, date, product, conception, group };
    }

    @Nullable
    public Guid getDocumentId() {
        return documentId;
    }

    @Nullable
    public Date getDate() {
        return date;
    }

    @NotNull
    public Product getProduct() {
        return product;
    }

    @Nullable
    public Conception getConception() {
        return conception;
    }

    @Nullable
    public Group getGroup() {
        return group;
    }

    @Override
    public int hashCode() {
        if (hashCode == UNASSIGNED_HASH_CODE) {
            // Arrays.hashCode combines the element hashes in getData order and counts null
            // elements as 0, so absent optional fields are allowed.
            hashCode = Arrays.hashCode(getData());
        }
        return hashCode;
    }

    @Override
    public boolean equals(Object obj) {
        // Requires an exact class match rather than instanceof, so a DishSale or any other
        // subclass is never equal to a key here.
        if (obj == null || obj.getClass() != DishSaleKey.class) return false;
        DishSaleKey saleKey = (DishSaleKey) obj;
        // Different cached hashes reject at once; only when the hashes match are the five fields
        // compared by Arrays.equals, element by element, with null equal only to null.
        return hashCode() == saleKey.hashCode() && equalsDataKeys(saleKey);
    }
    
    protected boolean equalsDataKeys(DishSaleKey saleKey) {
        return Arrays.equals(getData(), saleKey.getData());
    }
}
