package resto.db.upgrade;

import java.time.LocalDate;
import java.util.function.Predicate;

/**
 * Предикат проверки соответствия ключа элемента пачки текущему дню года по модулю делителя
 * @param <T> конкретный тип экземпляра взаимодействия с файлами или таблицами, должен иметь целочисленный хэш
 */
public class CyclicKeyDayPredicate<T extends CyclicKey> implements Predicate<T> {
    /**
     * Делитель хэша, остаток от деления хэша должен равняться остатку от деления номера дня года сегодня
     */
    private int divider;
    /**
     * Текущий день
     */
    private LocalDate today;

    /**
     * @param divider делитель хэшкода для выбора дня для предиката
     * @param today текущий день
     */
    public CyclicKeyDayPredicate(int divider, LocalDate today) {
        // The divider must be positive, and today is fixed here, so one instance selects one day's
        // share.
        this.divider = divider;
        this.today = today;
    }

    @Override
    public boolean test(T t) {
        // floorMod keeps negative hashes in 0..divider-1, so each key maps to exactly one residue;
        // a divider of zero throws ArithmeticException. Example: divider 7, hash -3 gives 4, so
        // the key passes on days of year 4, 11, 18 and so on.
        return Math.floorMod(t.getKeyHashCode(), divider) == today.getDayOfYear() % divider;
    }

}
