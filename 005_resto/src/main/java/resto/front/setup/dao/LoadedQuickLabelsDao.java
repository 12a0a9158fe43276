/*
 * Lists the quick menus held by the given EntityManager for a department and section pair, deleted
 * ones included, in the order getAll yields them. Unlike QuickLabels.getInstance, it chooses no
 * single set and creates none.
 */
package resto.front.setup.dao;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.chain.corporation.DepartmentEntity;
import resto.config.RestaurantSection;
import resto.db.EntityManager;
import resto.front.setup.QuickLabels;

/**
 * Доступ к быстрым меню, загруженным в память.
 */
public class LoadedQuickLabelsDao {

    @NotNull
    private final EntityManager entityManager;

    public LoadedQuickLabelsDao(@NotNull EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    /** Все быстрые меню (и удалённые тоже) заданного подразделения и секции. */
    @NotNull
    public List<QuickLabels> getQuickLabels(@Nullable DepartmentEntity department, @Nullable RestaurantSection section) {
        // Objects.equals lets a null department or section match only sets where that field is
        // null. An empty list means no set matches the pair.
        return entityManager.getAll(QuickLabels.class).stream()
                .filter(labels -> Objects.equals(labels.getDepartment(), department))
                .filter(labels -> Objects.equals(labels.getSection(), section))
                .collect(Collectors.toList());
    }
}
