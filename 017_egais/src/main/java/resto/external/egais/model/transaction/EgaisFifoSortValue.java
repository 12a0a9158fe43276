/*
 * Holds the FIFO sort key for one item of an incoming document: the document's date, its number
 * and the item's number within it. Keys order first by date, then by document number, then by item
 * number. Equality and the hash code use the same three fields, so they agree with this ordering.
 */
package resto.external.egais.model.transaction;

import com.eekboom.utils.Strings;
import com.google.common.base.MoreObjects;

import java.util.Comparator;
import java.util.Date;
import java.util.Objects;

import org.hibernate.validator.NotNull;

import resto.db.DataClass;
import resto.utils.DateUtils;

/**
 * Значение для сортировки по FIFO для одного позиции документа 
 * (В основном от него нужно знание даты приходного документа).
 */
@DataClass
public class EgaisFifoSortValue implements Comparable<EgaisFifoSortValue> {
	
	@NotNull
	@org.jetbrains.annotations.NotNull
	private final Date date;
	@NotNull
	@org.jetbrains.annotations.NotNull
	private final String documentNumber;
	@NotNull
	private final int itemNumber;

	/**
	 * Leaves date and document number null. Calling compareTo on such an instance throws
	 * NullPointerException, because Comparator.comparing does not accept null keys.
	 */
	public EgaisFifoSortValue() {
		this.date = null;
		this.documentNumber = null;
		this.itemNumber = 0;
	}

	public EgaisFifoSortValue(@org.jetbrains.annotations.NotNull Date date,
			@org.jetbrains.annotations.NotNull String documentNumber, int itemNumber) {
		// Stores the result of DateUtils.copyDateNotNull rather than the caller's Date reference.
		this.date = DateUtils.copyDateNotNull(date);
		this.documentNumber = documentNumber;
		this.itemNumber = itemNumber;
	}

	/**
	 * @return Дата приходного документа
	 */
	@org.jetbrains.annotations.NotNull
	public Date getDate() {
		return date;
	}

	/**
	 * @return Номер приходного документа
	 */
	@org.jetbrains.annotations.NotNull
	public String getDocumentNumber() {
		return documentNumber;
	}

	/**
	 * @return Номер позиции приходного документа
	 */
	public int getItemNumber() {
		return itemNumber;
	}

	@Override
	public int compareTo(EgaisFifoSortValue other) {
		// Document numbers use natural order, where digit runs compare by value. With equal dates,
		// "A9" sorts before "A10", while plain String order would put "A10" first. Item numbers
		// break any remaining tie.
		return Comparator.comparing(EgaisFifoSortValue::getDate)
				.thenComparing(EgaisFifoSortValue::getDocumentNumber, Strings.getNaturalComparator())
				.thenComparingInt(EgaisFifoSortValue::getItemNumber)
				.compare(this, other);
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) return true;
		if (other == null || getClass() != other.getClass()) return false;
		EgaisFifoSortValue that = (EgaisFifoSortValue) other;
        // Objects.equals on the int boxes both values, so this acts like a plain == comparison.
        return Objects.equals(this.itemNumber, that.itemNumber)
				&& Objects.equals(this.date, that.date)
				&& Objects.equals(this.documentNumber, that.documentNumber);
	}

    @Override
    public int hashCode() {
        return Objects.hash(date, documentNumber, itemNumber);
    }

    @Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("date", date)
				.add("documentNumber", documentNumber)
				.add("itemNumber", itemNumber)
				.toString();
	}
}
