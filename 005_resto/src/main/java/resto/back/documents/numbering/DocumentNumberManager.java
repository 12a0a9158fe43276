package resto.back.documents.numbering;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import resto.back.documents.AbstractDocument;
import resto.back.documents.DocumentType;
import resto.db.EntityManager;

/**
 * Номера документов: у каждого типа документов своя последовательность числовых номеров.
 */
public class DocumentNumberManager {

    @NotNull
    private final EntityManager entityManager;

    /** Последний выданный номер по типам документов. */
    private final Map<DocumentType, Long> lastGenerated = new EnumMap<>(DocumentType.class);

    public DocumentNumberManager(@NotNull EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    /** Год учётной даты документа: номера уникальны в пределах типа и года. */
    public static int documentYear(@NotNull AbstractDocument<?> document) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(document.getDateIncoming());
        return calendar.get(Calendar.YEAR);
    }

    /**
     * Выдаёт count новых номеров для документов типа type: следующие за наибольшим числовым
     * номером среди документов этого типа и ранее выданных номеров.
     */
    @NotNull
    public synchronized List<String> generateNew(@NotNull DocumentType type, int count) {
        // The larger of the last issued number and the stored maximum is used, so a number issued
        // in this run but not yet saved is not issued again. For example, last issued 12 and
        // stored maximum 10 give 13 next.
        long last = Math.max(lastGenerated.getOrDefault(type, 0L), getMaxNumber(type));
        List<String> result = new ArrayList<>(count);
        // For count 0 the list is empty, but the remembered number is still raised to the stored
        // maximum.
        for (int i = 0; i < count; i++) {
            last++;
            result.add(String.valueOf(last));
        }
        lastGenerated.put(type, last);
        return result;
    }

    /** Новый номер для документа (по его типу). */
    @NotNull
    public String generateNew(@NotNull AbstractDocument<?> document) {
        // Synchronized through the method it calls.
        return generateNew(document.getType(), 1).get(0);
    }

    /** Есть ли неудалённый документ типа type за год year с номером number. */
    public boolean isUsed(@NotNull DocumentType type, int year, @NotNull String number) {
        // Scans every loaded document, so the cost grows with their count.
        for (AbstractDocument<?> document : getDocuments()) {
            if (document.getType() == type && documentYear(document) == year
                    && Objects.equals(document.getDocumentNumber(), number)
                    && document.getStatus() != resto.back.documents.DocumentStatus.DELETED) {
                return true;
            }
        }
        return false;
    }

    private long getMaxNumber(@NotNull DocumentType type) {
        long max = 0;
        // Every document of the type counts here, of any year and any status, deleted ones
        // included.
        for (AbstractDocument<?> document : getDocuments()) {
            if (document.getType() != type) {
                continue;
            }
            String number = document.getDocumentNumber();
            // Only numbers made of digits count, so one like "A-15" is skipped. Fewer than 19
            // digits keeps Long.parseLong from overflowing, since Long.MAX_VALUE has 19 digits.
            if (!number.isEmpty() && number.length() < 19 && number.chars().allMatch(Character::isDigit)) {
                max = Math.max(max, Long.parseLong(number));
            }
        }
        return max;
    }

    @SuppressWarnings("unchecked")
    @NotNull
    private List<AbstractDocument<?>> getDocuments() {
        return (List<AbstractDocument<?>>) (List<?>) entityManager.getAll(AbstractDocument.class);
    }

    /**
     * Makes the next number given to documents of the type the value (when no document of the type
     * has a greater number).
     */
    public synchronized void setNextNumber(@NotNull DocumentType type, long nextNumber) {
        // Stored as the number before, since generateNew adds one. A greater number on a stored
        // document still wins.
        lastGenerated.put(type, nextNumber - 1);
    }
}
