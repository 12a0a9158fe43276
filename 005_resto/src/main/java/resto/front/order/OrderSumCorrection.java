package resto.front.order;

import org.jetbrains.annotations.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;
import resto.db.DefaultString;

/**
 * Скидка или надбавка на заказ: тип (его идентификатор) и видимое название.
 */
@DataClassEntityField
public abstract class OrderSumCorrection {

    @DefaultString("")
    @NotNull
    private String typeIdString = "";

    @DefaultString("")
    @NotNull
    private String visibleName = "";

    @ConstructorWithoutArgs
    protected OrderSumCorrection() {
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
}
