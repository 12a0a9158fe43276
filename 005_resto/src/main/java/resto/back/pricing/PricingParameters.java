package resto.back.pricing;

import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.Product;
import resto.chain.menu.RoundRule;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.utils.DateUtils;

/**
 * How the prices of the items of a document are set from the costs of its products: the markup, the
 * date of the costs, the rounding and where the VAT comes from.
 */
@DataClass
public class PricingParameters {

    @DefaultNull
    @Nullable
    private BigDecimal customMarkupPercent;
    @DefaultNull
    @Nullable
    private Date date;
    @DefaultNull
    @Nullable
    private RoundRule roundRule;
    @DefaultNull
    @Nullable
    private VatValueSource ndsSource;
    /**
     * Starts as an empty set. setProducts keeps the caller's set itself, not a copy.
     */
    @NotNull
    private Set<Product> products = Sets.newHashSet();

    public PricingParameters() {
    }

    public void setCustomMarkupPercent(@Nullable BigDecimal customMarkupPercent) {
        this.customMarkupPercent = customMarkupPercent;
    }

    public void setDate(@Nullable Date date) {
        this.date = DateUtils.copyDate(date);
    }

    public void setRoundRule(@Nullable RoundRule roundRule) {
        this.roundRule = roundRule;
    }

    public void setNdsSource(@Nullable VatValueSource ndsSource) {
        this.ndsSource = ndsSource;
    }

    public void setProducts(@NotNull Set<Product> products) {
        // Later changes to the given set change these parameters, since the same set object is
        // kept.
        this.products = products;
    }
}
