/*
 * Embeddable value holding the id of a manual condition applied to a delivery order. The id is
 * stored as a GUID column, with an index on deliveryOrderId. There is no setter, so the id cannot
 * change after construction.
 */
package resto.delivery.order;

import javax.persistence.Embeddable;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.jetbrains.annotations.NotNull;

import resto.db.DataClassEntityField;
import resto.db.Guid;
import resto.db.TableIndex;
import resto.db.TableIndexes;

@DataClassEntityField
@Embeddable
@AccessType("field")
@TableIndexes({
        @TableIndex(columnNames = "deliveryOrderId")
})
public class AppliedManualCondition {

    @Type(type = "resto.db.hibernate.type.GuidType")
    @NotNull
    private Guid conditionId;

    public AppliedManualCondition() {
        // The no-argument form leaves conditionId null until Hibernate writes the field directly,
        // since field access is declared.
        this.conditionId = null;
    }

    public AppliedManualCondition(Guid conditionId) {
        this.conditionId = conditionId;
    }

    public Guid getConditionId() {
        return conditionId;
    }
}
