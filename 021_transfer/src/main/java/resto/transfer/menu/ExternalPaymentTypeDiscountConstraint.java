/*
 * Merges a list of external payment-type/discount constraints into the constraints already stored,
 * producing the entities to save. Each external entry is resolved to a payment type and a discount
 * through the import resolving strategy, then keyed by that pair in a map, and stored constraints
 * are indexed by the same key. Matched stored constraints are revived and updated in place, and
 * unmatched external pairs become new constraints. Depending on the import mode, leftover stored
 * constraints are either left alone or have their unbound flag cleared.
 */
package resto.transfer.menu;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import resto.DisplayableException;
import resto.config.PaymentConstraintsManager;
import resto.config.PaymentTypeDiscountConstraint;
import resto.db.DataClass;
import resto.front.card.DiscountCardType;
import resto.front.order.discount.DiscountType;
import resto.front.order.discount.flyer.FlyerDiscountType;
import resto.front.payment.PaymentType;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;
import resto.transfer.ImportResolvingStrategy;
import resto.transfer.MappingConst;
import resto.transfer.discount.ExternalDiscount;

@DataClass
public class ExternalPaymentTypeDiscountConstraint {
    private Integer paymentTypeId;
    private String discountId;
    private boolean unbound;

    protected ExternalPaymentTypeDiscountConstraint() {
    }

    /**
     * Despite its name, this converts external data into internal constraints. For example, take
     * an external (cash, D1, unbound) against stored (cash, D1, deleted) and (card, D2, unbound).
     * In the for-all mode this yields cash/D1 undeleted with unbound true, plus card/D2 with
     * unbound false. In the only-new mode, card/D2 is not returned.
     */
    public static List<PaymentTypeDiscountConstraint> toExternal(List<ExternalPaymentTypeDiscountConstraint> externalConstraint,
                                                                 int paymentDiscountConstraintImportType,
                                                                 ImportResolvingStrategy resolvingStrategy) {
        List<PaymentTypeDiscountConstraint> res = Lists.newArrayList();
        List<PaymentTypeDiscountConstraint> current = PaymentConstraintsManager.getConstraints(true);

        final Map<ConstraintKey, Boolean> extetranlConstraints = Maps.newHashMap();
        for (ExternalPaymentTypeDiscountConstraint ext : externalConstraint) {
            // An unresolvable payment type or discount aborts the whole import with a localized
            // message, before any stored constraint is touched.
            final PaymentType pt = ExternalPaymentType.tryGetPaymentType(String.valueOf(ext.paymentTypeId),
                    resolvingStrategy);
            if (pt == null) {
                throw new DisplayableException(String.format(
                        LocalizationUtil.getMessage(RestoServerErrors.UnknownTypeOfPayment), ext.paymentTypeId));
            }
            final DiscountCardType discount = ExternalDiscount.tryGetDiscountCardType(ext.discountId, resolvingStrategy);
            if (discount == null) {
                throw new DisplayableException(String.format(LocalizationUtil.getMessage(
                        RestoServerErrors.UnknownDiscount), ext.discountId));
            }
            // Duplicate pairs collapse to one key, and the later entry's unbound flag wins.
            extetranlConstraints.put(new ConstraintKey(pt, discount), ext.unbound);
        }

        final Map<ConstraintKey, PaymentTypeDiscountConstraint> currentConstraints = Maps.newHashMap();
        for (PaymentTypeDiscountConstraint constraint : current) {
            currentConstraints.put(new ConstraintKey(constraint.getPaymentType(), constraint.getDiscountType()),
                    constraint);
        }

        for (Map.Entry<ConstraintKey, Boolean> extConstraint : extetranlConstraints.entrySet()) {
            final PaymentTypeDiscountConstraint currentConstraint = currentConstraints.get(extConstraint.getKey());
            if (currentConstraint == null) {
                res.add(new PaymentTypeDiscountConstraint(extConstraint.getKey().getPaymentType(),
                        extConstraint.getKey().getDiscountType(), extConstraint.getValue()));
            } else {
                // Reviving the stored constraint keeps its identity instead of creating a second
                // constraint for the same pair.
                currentConstraint.setDeleted(false);
                currentConstraint.setUnbound(extConstraint.getValue());
                res.add(currentConstraint);
                // Removing the match leaves in the map only stored pairs absent from the import,
                // which the mode branch below acts on.
                currentConstraints.remove(extConstraint.getKey());
            }
        }
        // An unknown mode is only detected here, after matched stored constraints were already
        // changed in place.
        if (paymentDiscountConstraintImportType == MappingConst.PAYMENT_DISCOUNT_CONSTRAINT_ONLY_NEW.getId()) {
            // загружаем только новые, не удаляем ничего.
        } else if(paymentDiscountConstraintImportType == MappingConst.PAYMENT_DISCOUNT_CONSTRAINT_FOR_ALL.getId()) {
            for (Map.Entry<ConstraintKey, PaymentTypeDiscountConstraint> constraint : currentConstraints.entrySet()) {
                // Only live, unbound, non-flyer leftovers are changed and returned. Deleted or
                // already bound ones, and those with a flyer discount, stay as they are.
                if (!constraint.getValue().isDeleted() && constraint.getValue().isUnbound() &&
                        !(constraint.getValue().getDiscountType() instanceof FlyerDiscountType)) {
                    constraint.getValue().setUnbound(false);
                    res.add(constraint.getValue());
                }
            }
        } else {
            throw new DisplayableException(String.format(
                    LocalizationUtil.getMessage(RestoServerErrors.UnknownTypeOfImport),
                    paymentDiscountConstraintImportType));
        }
        return res;
    }

    /**
     * Map key pairing a payment type with a discount type. Both equals and hashCode use the two
     * fields, so two keys match whenever both parts are equal.
     */
    public static class ConstraintKey {
        private final PaymentType paymentType;
        private final DiscountType discountType;

        public ConstraintKey(PaymentType paymentType, DiscountType discountType) {
            this.paymentType = paymentType;
            this.discountType = discountType;
        }


        public PaymentType getPaymentType() {
            return paymentType;
        }

        public DiscountType getDiscountType() {
            return discountType;
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(paymentType, discountType);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            ConstraintKey that = (ConstraintKey) obj;
            return Objects.equal(paymentType, that.paymentType) &&
                    Objects.equal(discountType, that.discountType);
        }
    }
}
