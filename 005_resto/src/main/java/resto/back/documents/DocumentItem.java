package resto.back.documents;

import java.util.Comparator;

import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.AccessType;

import resto.db.Entity;
import resto.db.Guid;

/**
 * Строка документа. Строки документа упорядочены по номеру.
 */
@MappedSuperclass
@AccessType("field")
public abstract class DocumentItem extends Entity {

    /** Номер строки в документе. */
    private int num;

    protected DocumentItem() {
    }

    /**
     * num sets the order of the lines; nothing here checks that it is unique within a document.
     */
    protected DocumentItem(Guid id, int num) {
        super(id);
        this.num = num;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    /** Тип строк документа, у которого строк нет: {@code AbstractDocument<DocumentItem.None>}. */
    public static final class None extends DocumentItem {
        /**
         * None is never instantiated; it serves only as a type argument.
         */
        private None() {
        }
    }

    /** Упорядочивает строки по номеру. */
    public static class NumComparator implements Comparator<DocumentItem> {
        @Override
        public int compare(DocumentItem o1, DocumentItem o2) {
            // Integer.compare cannot overflow, as o1 - o2 can for large numbers of opposite sign.
            return Integer.compare(o1.getNum(), o2.getNum());
        }
    }
}
