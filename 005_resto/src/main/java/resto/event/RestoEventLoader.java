package resto.event;

import resto.db.loaders.TimestampedEntityLoader;

/**
 * Загрузчик событий, хранимых в памяти: за период загружаются события с датой в этом периоде.
 *
 * @param <T> тип событий
 */
public class RestoEventLoader<T extends RestoEvent> extends TimestampedEntityLoader<T> {

    public RestoEventLoader() {
        // Periods are matched on the event date, both in queries and in memory.
        super(RestoEvent.class, RestoEvent.DATE, RestoEvent::getDate, true, false);
    }
}
