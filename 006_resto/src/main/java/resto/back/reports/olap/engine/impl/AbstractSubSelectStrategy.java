package resto.back.reports.olap.engine.impl;

import org.hibernate.type.StringType;
import org.hibernate.type.Type;
import org.jetbrains.annotations.Nullable;

import resto.back.reports.olap.engine.Field;
import resto.back.reports.olap.engine.FieldGroupStrategy;
import resto.back.reports.olap.engine.ReportBuilder;
import resto.db.hibernate.TypedProjection;

/**
 * Абстрактная имплементация стратегии получения данных в отчете через подзапрос
 */
public abstract class AbstractSubSelectStrategy<P extends Comparable<? super P>, R extends Comparable<? super R>>
        extends AbstractFieldStrategy<P, R, Field> implements FieldGroupStrategy<P, R> {
    // это: Подзапрос
    private String selection;
    // это: Тип данных подзапроса
    private Type type = new StringType();

    protected AbstractSubSelectStrategy() {
        // Leaves selection null and type as a string type until setters supply them.
        super();
    }

    protected AbstractSubSelectStrategy(String selection, Type type) {
        this.selection = selection;
        // Calls the no-argument parent constructor, so id, field and canonical id stay unset until
        // the setters are called.
        this.type = type;
    }


    @Override
    @Nullable
    public abstract TypedProjection<P> getProjection(ReportBuilder reportBuilder);

    // это 3: геттер для подзапроса для получения данных
    public String getSelection() {
        return this.selection;
    }

    // это 3: сеттер для подзапроса для получения данных
    public void setSelection(String selection) {
        this.selection = selection;
    }

    // это 3: геттер для типа данных подзапроса
    public Type getType() {
        return this.type;
    }

    // это 3: сеттер для типа данных подзапроса
    public void setType(Type type) {
        this.type = type;
    }
}
