/*
 * Defines a cash flow category as a cached entity with a localizable name, an optional code and an
 * optional parent. Categories nest into a tree through parentCategory. Each category also carries
 * the kind of activity it belongs to, which is OPERATIONAL unless the constructor sets another.
 * The constants give fixed ids to the predefined categories.
 */
package resto.back.accounting;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;
import resto.localization.LocalizedMessages;

/**
 * Статья движения денежных средств; статьи образуют дерево.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class CashFlowCategory extends LocalizableNamePersistedEntity {

    /**
     * These ids are built with Guid.named from fixed names, so a predefined category gets the same
     * id wherever it is created and code can look it up by the constant.
     */
    public static final Guid ID_CASH_FLOW_CATEGORY_GAIN = Guid.named("CashFlowCategory_Gain");
    public static final Guid ID_CASH_FLOW_CATEGORY_RENT = Guid.named("CashFlowCategory_Rent");
    public static final Guid ID_CASH_FLOW_CATEGORY_INVOICES = Guid.named("CashFlowCategory_Invoices");
    public static final Guid ID_CASH_FLOW_CATEGORY_INTERNAL_TRANSFERS = Guid.named("CashFlowCategory_InternalTransfers");
    public static final Guid ID_CASH_FLOW_CATEGORY_SALARY = Guid.named("CashFlowCategory_Salary");
    public static final Guid ID_CASH_FLOW_CATEGORY_SUPPLIERS_ADVANCE_PAYMENT = Guid.named("CashFlowCategory_SuppliersAdvancePayment");
    public static final Guid ID_CASH_FLOW_CATEGORY_MONEY_GIVEN_ON_ACCOUNT = Guid.named("CashFlowCategory_MoneyGivenOnAccount");
    public static final Guid ID_CASH_FLOW_CATEGORY_PREPAY = Guid.named("CashFlowCategory_Prepay");

    @Updatable
    @DefaultNull
    @Nullable
    private String code;

    /**
     * Null for a top-level category. Because the parent is itself a CashFlowCategory, categories
     * form a tree.
     */
    @Updatable
    @DefaultNull
    @Nullable
    private CashFlowCategory parentCategory;

    /**
     * An object made by the no-argument constructor keeps OPERATIONAL. The full constructor
     * overwrites it with its type argument.
     */
    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private CashFlowType type = CashFlowType.OPERATIONAL;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected CashFlowCategory() {
    }

    public CashFlowCategory(Guid id, @org.jetbrains.annotations.NotNull LocalizedMessages name, @Nullable String code,
                            @Nullable CashFlowCategory parentCategory, @org.jetbrains.annotations.NotNull CashFlowType type) {
        super(id, name);
        this.code = code;
        this.parentCategory = parentCategory;
        this.type = type;
    }

    @Nullable
    public String getCode() {
        return code;
    }

    @Nullable
    public CashFlowCategory getParentCategory() {
        return parentCategory;
    }

    @org.jetbrains.annotations.NotNull
    public CashFlowType getType() {
        return type;
    }
}
