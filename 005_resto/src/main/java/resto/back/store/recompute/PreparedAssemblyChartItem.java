package resto.back.store.recompute;

import javax.persistence.ManyToOne;

import org.hibernate.annotations.AccessType;
import org.hibernate.validator.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.Entity;

/**
 * Строка подготовленной технологической карты; ссылается на свою карту (колонка chart_id).
 */
@javax.persistence.Entity
@AccessType("field")
public class PreparedAssemblyChartItem extends Entity {

    @ManyToOne
    @NotNull
    @org.jetbrains.annotations.NotNull
    private PreparedAssemblyChart chart;

    @ConstructorWithoutArgs
    protected PreparedAssemblyChartItem() {
        chart = null;
    }
}
