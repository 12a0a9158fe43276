/*
 * Writes the predefined entities that the front uses for the Plazius loyalty service. These are
 * two non-cash payment types bound to the payment system under PAYMENT_SYSTEM_IIKO_NET and to the
 * non-cash payment method, and a system product group holding two service products. The payment
 * system and method are read first, so they must already be in the database when this runs. Every
 * entity takes a fixed predefined id rather than a new one.
 */
package resto.db.dbsetup;

import org.jetbrains.annotations.NotNull;

import resto.back.store.MeasureUnit;
import resto.back.store.Product;
import resto.back.store.ProductGroup;
import resto.back.store.ProductType;
import resto.back.store.ProductsService;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.PredefinedGuids;
import resto.front.payment.NonCashPaymentType;
import resto.front.payment.PaymentGroup;
import resto.front.payment.PaymentMethod;
import resto.front.payment.PaymentSystem;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoDbSetupResources;

/**
 * The entities through which the front works with the Plazius loyalty service: the
 * payment types of its bonuses and mobile payments and the products of card activation and bonus
 * replenishment.
 */
public final class SetupPlaziusPaymentTypes {

    /**
     * Only static methods here; the class is not meant to be instantiated.
     */
    private SetupPlaziusPaymentTypes() {
    }

    /**
     * Creates the entities; the products are counted in the unit given.
     */
    public static void createPredefinedPlaziusEntities(@NotNull MeasureUnit measureUnit) {
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        PaymentSystem paymentSystem = em.get(PaymentSystem.class, PredefinedGuids.PAYMENT_SYSTEM_IIKO_NET.getId());
        PaymentMethod nonCash = em.get(PaymentMethod.class, PredefinedGuids.PAYMENT_METHOD_NONCASH.getId());

        // Both payment types share the card group and the non-cash method and differ only in id
        // and name; the null argument is passed as it stands.
        new NonCashPaymentType(PredefinedGuids.PAYMENT_TYPE_PLAZIUS_BONUS.getId(),
                RestoDbSetupResources.DbSetup_PaymentTypeNameBonusPlazius, null, PaymentGroup.CARD, nonCash)
                .setPaymentSystem(paymentSystem);
        new NonCashPaymentType(PredefinedGuids.PAYMENT_TYPE_PLAZIUS_MOBILE.getId(),
                RestoDbSetupResources.DbSetup_PaymentTypeNameMobilePlazius, null, PaymentGroup.CARD, nonCash)
                .setPaymentSystem(paymentSystem);

        // The group gets its name already translated through LocalizationUtil, while the payment
        // types are handed the resource key itself.
        ProductGroup group = new ProductGroup(PredefinedGuids.PRODUCT_GROUP_PLAZIUS.getId(),
                LocalizationUtil.getMessage(RestoDbSetupResources.DbSetup_ProductGroupNamePlazius), null);
        group.setSystem(true);
        // Codes are assigned before save so that the saved group carries them; the products do the
        // same.
        ProductsService.setProductTreeEntityCodes(group, true, true);
        group.save();

        createServiceProduct(PredefinedGuids.PRODUCT_PLAZIUS_ACTIVATION, RestoDbSetupResources.DbSetup_ProductNameActivationPlazius,
                measureUnit, group);
        createServiceProduct(PredefinedGuids.PRODUCT_PLAZIUS_REPLENISH, RestoDbSetupResources.DbSetup_ProductNameReplenishPlazius,
                measureUnit, group);
    }

    private static void createServiceProduct(@NotNull PredefinedGuids id, @NotNull RestoDbSetupResources name,
                                             @NotNull MeasureUnit measureUnit, @NotNull ProductGroup group) {
        // A system service product in the given unit, with an empty string as its last constructor
        // argument. The parent and codes are set before save, so the saved row holds them.
        Product product = new Product(id.getId(), ProductType.SERVICE, LocalizationUtil.getMessage(name), measureUnit, "");
        product.setParent(group);
        product.setSystem(true);
        ProductsService.setProductTreeEntityCodes(product, true, true);
        product.save();
    }
}
