package resto.utils;

/**
 * Вычисление обобщенной информации для группы записей
 */
public interface SymmetricAggregator<T> extends Aggregator<T, T> {
}
