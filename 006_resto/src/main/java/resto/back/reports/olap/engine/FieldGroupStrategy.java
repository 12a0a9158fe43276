package resto.back.reports.olap.engine;

import java.util.Comparator;

/**
 * Интерфейс стратегии охвата.
 */
public interface FieldGroupStrategy<TProj, TResult extends Comparable> extends FieldStrategy<TProj, TResult>, Comparator<TResult> {

}
