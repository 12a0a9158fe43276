package resto.front.order;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.core.RestoServiceLocator;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;
import resto.db.DefaultNull;
import resto.db.DefaultString;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.front.order.discount.DiscountType;

/**
 * Скидка или надбавка на заказ: тип (его идентификатор) и видимое название.
 */
@DataClassEntityField
public abstract class OrderSumCorrection {

    /**
     * An empty string means there is no type; getType then returns null without a lookup.
     */
    @DefaultString("")
    @NotNull
    private String typeIdString = "";

    @DefaultString("")
    @NotNull
    private String visibleName = "";

    /** Процент скидки (надбавки). */
    @DefaultNull
    @Nullable
    private BigDecimal percent;

    @ConstructorWithoutArgs
    protected OrderSumCorrection() {
    }

    /** Скидка (надбавка) типа type в процентах percent. */
    protected OrderSumCorrection(@NotNull DiscountType type, @Nullable BigDecimal percent, @NotNull String visibleName) {
        // The id is kept as text and parsed back by getType, so its string form must parse with
        // Guid.parseUUID.
        this.typeIdString = type.getId().toString();
        this.percent = percent;
        this.visibleName = visibleName;
    }

    /** Идентификатор типа скидки строкой. */
    @NotNull
    public String getTypeIdString() {
        return typeIdString;
    }

    @NotNull
    public String getVisibleName() {
        return visibleName;
    }

    /** Тип скидки; null, если типа с таким идентификатором нет. */
    @Nullable
    public DiscountType getType() {
        // The type is looked up in the entity manager on every call, not kept in a field.
        return typeIdString.isEmpty() ? null
                : RestoServiceLocator.get(EntityManager.class).get(DiscountType.class, Guid.parseUUID(typeIdString));
    }

    @Nullable
    public BigDecimal getPercent() {
        return percent;
    }
}
