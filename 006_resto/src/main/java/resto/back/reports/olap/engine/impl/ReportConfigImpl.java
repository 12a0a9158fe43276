/*
 * Holds a report's configuration — base entity class, report type, fields and an optional
 * Hibernate restriction — and collects field strategies of a given type across all fields. The
 * setters must be called before init. init requires the report type and then lets each field
 * initialize against this config. Strategy lookups scan the fields again on every call, so they
 * reflect the current field collection.
 */
package resto.back.reports.olap.engine.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.hibernate.criterion.Criterion;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.reports.olap.OlapReports;
import resto.back.reports.olap.engine.Field;
import resto.back.reports.olap.engine.FieldStrategy;
import resto.back.reports.olap.engine.ReportConfig;
import resto.db.Entity;

public class ReportConfigImpl implements ReportConfig {

    private Class<Entity> basicEntityClass;

    private OlapReports baseReportType;

    private Collection<Field> fields;

    @Nullable
    private Criterion restriction;

    /**
     * @return Базовый класс отчета.
     */
    @Override
    public Class<Entity> getBaseEntityClass() {
        return basicEntityClass;
    }

    /**
     * @param basicEntityClass Класс отчета.
     */
    public void setBasicEntityClass(Class<Entity> basicEntityClass) {
        this.basicEntityClass = basicEntityClass;
    }

    /**
     * @return Базовый тип отчета
     */
    @Override
    @NotNull
    public OlapReports getBaseReportType() {
        return baseReportType;
    }

    /**
     * @param baseReportType Базовый тип отчета
     */
    public void setBaseReportType(OlapReports baseReportType) {
        this.baseReportType = baseReportType;
    }

    @Override
    public Collection<Field> getFields() {
        return fields;
    }

    public void setFields(Collection<Field> fields) {
        this.fields = fields;
    }

    @Override
    @Nullable
    public Criterion getRestriction() {
        return restriction;
    }

    public void setRestriction(@Nullable Criterion restriction) {
        this.restriction = restriction;
    }

    /**
     * Возвращает стратегии полей отчета заданного класса/интерфейса по их каноническому идентификатору.
     */
    @Override
    @NotNull
    public <T extends FieldStrategy> Map<String,T> getStrategiesMap(Class<T> cls) {
        // A new map on every call; when two fields expose strategies with the same canonical id,
        // the one from the later field replaces the earlier one.
        Map<String,T> result = new HashMap<>();
        for (Field field : getFields()) {
            for (T strategy : field.getStrategies(cls)) {
                result.put(strategy.getCanonicalId(), strategy);
            }
        }
        return result;
    }

    @Override
    @NotNull
    public <T extends FieldStrategy> Collection<T> getStrategies(Class<T> cls) {
        // Unlike the map variant, duplicates are kept, in field iteration order.
        Collection<T> result = new ArrayList<>();
        for (Field field : getFields()) {
            for (T strategy : field.getStrategies(cls)) {
                result.add(strategy);
            }
        }
        return result;
    }

    public void init() {
        // The report type is checked before any field is touched, so a missing type fails without
        // initializing any field.
        Objects.requireNonNull(baseReportType, "baseReportType is null");
        // fields must have been set, because each field's init receives this config and may read
        // its other settings.
        for (Field field : fields) {
            field.init(this);
        }
    }
}
