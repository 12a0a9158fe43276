/*
 * Translates EgaisMarkTableItemKey to and from the three key columns of EgaisMarkTableItem for
 * Hibernate criteria queries. Conditions are built as conjunctions over sourceRarId, bRegId and
 * the mark string. Projections read those columns back in the same order to rebuild a key for each
 * result row.
 */
package resto.external.egais.marktable;

import java.util.Objects;

import org.hibernate.criterion.Conjunction;
import org.hibernate.criterion.Criterion;

import resto.db.hibernate.CriteriaResult;
import resto.db.hibernate.ProjectionBuilder;
import resto.db.hibernate.PropertyCriteriaBuilder;
import resto.db.hibernate.TypedProjection;
import resto.external.egais.model.markinfo.EgaisMark;

public class EgaisMarkTableItemCriteriaBuilder implements PropertyCriteriaBuilder<EgaisMarkTableItemKey> {
    @Override public Criterion isEqualTo(final EgaisMarkTableItemKey key) {
        // A key without a mark passes null as the mark value, so how such a key matches depends on
        // how the Property's isEqualTo treats null.
        return new Conjunction()
                .add(EgaisMarkTableItem.SOURCE_RAR_ID.isEqualTo(key.getSourceRarId()))
                .add(EgaisMarkTableItem.B_REG_ID.isEqualTo(key.getbRegId()))
                .add(EgaisMarkTableItem.EGAIS_MARK.isEqualTo(
                        key.getEgaisMark() == null ? null : key.getEgaisMark().getMark()
                    ));
    }

    /**
     * All three parts must be non-null, so rows whose key has no mark never match this condition.
     */
    public Criterion isNotNull() {
        return new Conjunction()
                .add(EgaisMarkTableItem.SOURCE_RAR_ID.isNotNull())
                .add(EgaisMarkTableItem.B_REG_ID.isNotNull())
                .add(EgaisMarkTableItem.EGAIS_MARK.isNotNull());
    }

    public TypedProjection<EgaisMarkTableItemKey> typedValue() {
        return createProjection(
                EgaisMarkTableItem.SOURCE_RAR_ID.typedValue(),
                EgaisMarkTableItem.B_REG_ID.typedValue(),
                EgaisMarkTableItem.EGAIS_MARK.typedValue()
        );
    }

    /**
     * Same columns as typedValue but through the group-value projections, for grouping queries.
     */
    public TypedProjection<EgaisMarkTableItemKey> typedGroupValue() {
        return createProjection(
                EgaisMarkTableItem.SOURCE_RAR_ID.typedGroupValue(),
                EgaisMarkTableItem.B_REG_ID.typedGroupValue(),
                EgaisMarkTableItem.EGAIS_MARK.typedGroupValue()
        );
    }

    private static TypedProjection<EgaisMarkTableItemKey> createProjection(TypedProjection<String> projectionSourceRarId,
                                                                           TypedProjection<String> projectionBRegId,
                                                                           TypedProjection<String> projectionMarkSigned) {
        final ProjectionBuilder projectionBuilder = new ProjectionBuilder();
        projectionBuilder.append(projectionSourceRarId);
        projectionBuilder.append(projectionBRegId);
        projectionBuilder.append(projectionMarkSigned);
        // Each result row becomes a key: sourceRarId must be present or requireNonNull throws
        // NullPointerException, bRegId is taken as is, and a non-null mark string is wrapped in a
        // new EgaisMark.
        return projectionBuilder.build((CriteriaResult criteriaResult) -> {
            final String mark = criteriaResult.get(projectionMarkSigned);
            return new EgaisMarkTableItemKey(
                    Objects.requireNonNull(criteriaResult.get(projectionSourceRarId)),
                    criteriaResult.get(projectionBRegId),
                    mark == null ? null : new EgaisMark(mark)
            );
        });
    }
}
