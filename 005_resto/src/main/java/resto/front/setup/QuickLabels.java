/*
 * Stores a persisted quick menu for one department and section pair, either of which may be null.
 * It keeps page names by index and maps each cell position to the Guid of the product or group in
 * that cell. Both static getInstance methods scan every loaded set from the EntityManager and
 * match the pair with Objects.equals, so a null department or section matches only sets where that
 * field is null. A set they create gets a fresh Guid but is not saved by them. LabelPosition is
 * the map key.
 */
package resto.front.setup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.chain.corporation.DepartmentEntity;
import resto.config.RestaurantSection;
import resto.core.RestoServiceLocator;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;

/**
 * Быстрое меню фронта для торгового предприятия и секции. Для каждой пары подразделение-секция
 * действует не более одного неудалённого набора.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class QuickLabels extends PersistedEntity {

    @Updatable
    @DefaultNull
    @Nullable
    private DepartmentEntity department;

    @Updatable
    @DefaultNull
    @Nullable
    private RestaurantSection section;

    /** Названия страниц быстрого меню по номерам. */
    @Updatable
    @NotNull
    private List<String> pageNames = new ArrayList<>();

    /** Что стоит в ячейках быстрого меню: продукт или группа. */
    @Updatable
    @NotNull
    private Map<LabelPosition, Guid> labels = new HashMap<>();

    @ConstructorWithoutArgs(publicInSharp = true)
    protected QuickLabels() {
    }

    /**
     * Private, so only getInstance calls it; Guid.next() gives each new set its own id.
     */
    private QuickLabels(@Nullable DepartmentEntity department, @Nullable RestaurantSection section) {
        super(Guid.next());
        this.department = department;
        this.section = section;
    }

    /**
     * Набор быстрого меню подразделения и секции: неудалённый, иначе удалённый; если их нет, новый
     * (не сохранённый).
     */
    @NotNull
    public static QuickLabels getInstance(@Nullable DepartmentEntity department, @Nullable RestaurantSection section) {
        // Keeps the first non-deleted match, and any later match replaces a deleted one. Example:
        // deleted A, live B, live C gives B; deleted A then deleted D gives D.
        QuickLabels result = null;
        for (QuickLabels quickLabels : RestoServiceLocator.get(EntityManager.class).getAll(QuickLabels.class)) {
            if (Objects.equals(quickLabels.department, department) && Objects.equals(quickLabels.section, section)
                    && (result == null || result.isDeleted())) {
                result = quickLabels;
            }
        }
        // With no match, a new unsaved set is returned, so the result is never null.
        return result != null ? result : new QuickLabels(department, section);
    }

    /**
     * Набор быстрого меню подразделения и секции (как {@link #getInstance(DepartmentEntity, RestaurantSection)});
     * если его нет — новый при create, иначе null.
     */
    @Nullable
    public static QuickLabels getInstance(@Nullable DepartmentEntity department, @Nullable RestaurantSection section, boolean create) {
        // Any match, deleted or not, hands off to the two-argument getInstance, which scans again
        // to choose among the matches. A set is then returned even when create is false.
        for (QuickLabels quickLabels : RestoServiceLocator.get(EntityManager.class).getAll(QuickLabels.class)) {
            if (Objects.equals(quickLabels.department, department) && Objects.equals(quickLabels.section, section)) {
                return getInstance(department, section);
            }
        }
        return create ? new QuickLabels(department, section) : null;
    }

    @NotNull
    public List<String> getPageNames() {
        return pageNames;
    }

    /**
     * Stores the list as given, and getPageNames returns that same list, so edits made through
     * either show in this set.
     */
    public void setPageNames(@NotNull List<String> pageNames) {
        this.pageNames = pageNames;
    }

    @NotNull
    public Map<LabelPosition, Guid> getLabels() {
        return labels;
    }

    public void setLabels(@NotNull Map<LabelPosition, Guid> labels) {
        this.labels = labels;
    }

    /**
     * Assigns a new empty map instead of clearing the old one, so a map taken earlier from
     * getLabels keeps its entries.
     */
    public void clearLabels() {
        labels = new HashMap<>();
    }

    @Nullable
    public DepartmentEntity getDepartment() {
        return department;
    }

    @Nullable
    public RestaurantSection getSection() {
        return section;
    }

    /** Ячейка быстрого меню: день недели, страница, столбец (x) и строка (y). */
    @DataClass
    public static class LabelPosition {
        private int day;
        private int page;
        private int x;
        private int y;

        @ConstructorWithoutArgs
        protected LabelPosition() {
        }

        public LabelPosition(int day, int page, int x, int y) {
            this.day = day;
            this.page = page;
            this.x = x;
            this.y = y;
        }

        public int getPage() {
            return page;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        /**
         * All four coordinates decide equality, including day, which has no getter. Cells with the
         * same page, x and y on different days are therefore different map keys.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof LabelPosition)) return false;
            LabelPosition that = (LabelPosition) o;
            return day == that.day && page == that.page && x == that.x && y == that.y;
        }

        @Override
        public int hashCode() {
            return Objects.hash(day, page, x, y);
        }
    }
}
