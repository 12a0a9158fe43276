package resto.utils;

/**
 * Объект, привязанный к периоду дат
 */
public interface WithDateInterval {

    /**
     * The period this object is bound to.
     */
    DateInterval getDateInterval();
}
