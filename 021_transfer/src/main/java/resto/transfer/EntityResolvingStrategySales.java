/*
 * Sets up entity resolution for sales import in one department. When mappings are used, it loads
 * the mapping cache and registers mapping-based strategies for payment types, products and removal
 * types under the SALES_* keys. When users are not resolved, both the default value and the
 * strategy for User return the cafe's system user. loadConfig runs last, after these
 * registrations.
 */
package resto.transfer;

import com.google.common.base.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.Product;
import resto.chain.corporation.Department;
import resto.config.Conception;
import resto.front.CafeSetup;
import resto.front.User;
import resto.front.order.RemovalType;
import resto.front.payment.PaymentType;
import resto.index.ConstantFunction;
import resto.transfer.mappings.EntityMappingElementIdentifier;
import resto.transfer.mappings.PaymentTypeMappingElementIdentifier;
import resto.transfer.mappings.ProductMappingElementIdentifier;

public class EntityResolvingStrategySales extends EntityResolvingStrategy {
    public static final String SALES_PAYMENT_PAYMENT_TAPE = "Sales.Payment.PaymentType";
    public static final String SALES_PAYMENT_COUNTERPART = "Sales.Payment.Counterpart";
    public static final String SALES_REMOVAL_TYPE = "Sales.RemovalType";
    public static final String SALES_ORDER_PRODUCT = "Sales.Order.Product";
    public static final String SALES_ORDER_USER = "Sales.Order.User";
    public static final String SALES_SESSION_USER = "Sales.Session.User";
    /**
     * Required to be non-null by its annotation; it is only stored here and returned by the
     * getter.
     */
    private final Department department;

    public EntityResolvingStrategySales(boolean useMappings,
                                        @Nullable Conception conception,
                                        @NotNull Department department,
                                        boolean resolveUsers) {
        super(conception);
        this.department = department;
        if (useMappings) {
            // Runs before the three mapping strategies below are registered.
            initMappingsCache();
            setStrategyForClass(SALES_PAYMENT_PAYMENT_TAPE, PaymentType.class, PaymentTypeMappingElementIdentifier.class, null);
            setStrategyForClass(SALES_ORDER_PRODUCT, Product.class, ProductMappingElementIdentifier.class, null);
            setStrategyForClass(SALES_REMOVAL_TYPE, RemovalType.class, EntityMappingElementIdentifier.class, null);
        }

        if (!resolveUsers) {
            setDefaultValue(User.class, CafeSetup.getCafe().getSystemUser());
            // The raw Function cast lets the constant function fit the class-typed strategy
            // signature.
            setStrategyForClass(User.class, (Function) ConstantFunction.create(CafeSetup.getCafe().getSystemUser()));
        }
        // Runs after every registration above, so it sees the strategies and default value already
        // set.
        loadConfig();
    }

    @NotNull
    public Department getDepartment() {
        return department;
    }
}
