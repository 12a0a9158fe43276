package resto.back.reports.olap.engine.impl.combo;

import java.util.Map;

import resto.back.reports.olap.engine.FieldGroupStrategy;

/**
 * Стратегия создания поля, которое формируется с помощью нескольких полей
 */
public class ComboFieldGroupStrategy<TProj, TResult extends Comparable<TResult>> extends ComboFieldStrategy<TProj, TResult>  implements FieldGroupStrategy<Map<String, TProj>, TResult> {
}
