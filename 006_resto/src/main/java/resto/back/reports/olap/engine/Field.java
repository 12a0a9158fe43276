/*
 * Defines a report field: an id, tags, its strategies (all of them or only those of a given
 * class), plus init and getConfig for a ReportConfig.
 */
package resto.back.reports.olap.engine;

import java.util.Set;

public interface Field {
    public String getId();

    public Set<FieldStrategy> getStrategies();

    public <T extends FieldStrategy> Set<T> getStrategies(Class<T> strategyClass);

    /**
     * Возвращает набор тегов
     *
     * @return Set<Tag>
     */
    public Set<Tag> getTags();

    public void init(ReportConfig config);

    public ReportConfig getConfig();
}
