package resto.back.accounting.dao.pnl;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import resto.chain.corporation.DepartmentEntity;
import resto.config.Conception;
import resto.db.hibernate.TypedProjection;

/**
 * How profit and loss data is keyed and ordered: the projections that give the date, department
 * and concept of a key, their comparators, and the order the key parts are compared in. A part
 * without a projection is not selected and stays null in the keys.
 */
public class PnLAccountingSelectorComparator implements Comparator<DateDepartmentConceptionStructure> {

    /**
     * Must be set before selecting, because the select appends it without a null check.
     */
    private TypedProjection<Date> dateProjection;
    private Comparator<? super Date> dateComparator;
    @Nullable
    private TypedProjection<DepartmentEntity> departmentProjection;
    private Comparator<? super DepartmentEntity> departmentComparator;
    @Nullable
    private TypedProjection<Conception> conceptionProjection;
    private Comparator<? super Conception> conceptionComparator;
    /**
     * With the empty default order every key compares equal, and a TreeMap built on this keeps a
     * single key.
     */
    private List<PnLSelectionType> comparatorOrder = new ArrayList<>();

    public TypedProjection<Date> getDateProjection() {
        return dateProjection;
    }

    public void setDateProjection(TypedProjection<Date> dateProjection) {
        this.dateProjection = dateProjection;
    }

    public void setDateComparator(Comparator<? super Date> dateComparator) {
        this.dateComparator = dateComparator;
    }

    @Nullable
    public TypedProjection<DepartmentEntity> getDepartmentProjection() {
        return departmentProjection;
    }

    public void setDepartmentProjection(@Nullable TypedProjection<DepartmentEntity> departmentProjection) {
        this.departmentProjection = departmentProjection;
    }

    public void setDepartmentComparator(Comparator<? super DepartmentEntity> departmentComparator) {
        this.departmentComparator = departmentComparator;
    }

    @Nullable
    public TypedProjection<Conception> getConceptionProjection() {
        return conceptionProjection;
    }

    public void setConceptionProjection(@Nullable TypedProjection<Conception> conceptionProjection) {
        this.conceptionProjection = conceptionProjection;
    }

    public void setConceptionComparator(Comparator<? super Conception> conceptionComparator) {
        this.conceptionComparator = conceptionComparator;
    }

    public void setComparatorOrder(List<PnLSelectionType> comparatorOrder) {
        this.comparatorOrder = comparatorOrder;
    }

    /**
     * Compares the parts in comparatorOrder, and the first difference decides. Parts not listed
     * are never compared, so this can return 0 for keys that equals tells apart.
     */
    @Override
    public int compare(DateDepartmentConceptionStructure o1, DateDepartmentConceptionStructure o2) {
        for (PnLSelectionType type : comparatorOrder) {
            int result;
            switch (type) {
                case DATE:
                    result = compare(dateComparator, o1.getDate(), o2.getDate());
                    break;
                case DEPARTMENT:
                    result = compare(departmentComparator, o1.getDepartment(), o2.getDepartment());
                    break;
                case CONCEPTION:
                    result = compare(conceptionComparator, o1.getConception(), o2.getConception());
                    break;
                default:
                    // Reached by a selection type that has no case here.
                    throw new IllegalArgumentException("Unknown selection type: " + type);
            }
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    /** Parts without a comparator are not compared; nulls go first. */
    private static <T> int compare(@Nullable Comparator<? super T> comparator, @Nullable T v1, @Nullable T v2) {
        // Also 0 when both are null. A part with no comparator never separates keys.
        if (comparator == null || v1 == v2) {
            return 0;
        }
        if (v1 == null || v2 == null) {
            // Null sorts first, so null against any date gives −1.
            return v1 == null ? -1 : 1;
        }
        return comparator.compare(v1, v2);
    }
}
