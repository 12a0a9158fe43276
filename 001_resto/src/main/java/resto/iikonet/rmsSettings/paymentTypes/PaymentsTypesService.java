/*
 * Builds the payment-type list for the iikoBiz side. getPaymentTypes reads every stored payment
 * type through the entity manager. It keeps those that are not deleted, pass isAvailableForIikoBiz
 * and are marked as creatable externally from Biz, and wraps each one in the flat PaymentType
 * mirror. For iikoCard 5.1 payment types it also attaches the IDs of applicable marketing
 * campaigns, read from the single iikoCard 5.1 settings entity. The entity manager is the only
 * state the methods share.
 */
package resto.iikonet.rmsSettings.paymentTypes;

import com.google.common.base.Objects;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

import resto.db.EntityManager;
import resto.db.dbsetup.DbSetupImpl;
import resto.front.card_processing.iikoCard51.IikoCard51MarketingCampaign;
import resto.front.card_processing.iikoCard51.IikoCard51Settings;
import resto.front.payment.CashPaymentType;
import resto.front.payment.ConfigurablePaymentType;
import resto.front.payment.ExternalApiPaymentType;
import resto.front.payment.IikoCard51PaymentType;
import resto.front.payment.NonCashPaymentType;
import resto.front.payment.PaymentGroup;
import resto.front.payment.VoucherPaymentType;

/**
 * Service for loading payment types from base
 */
public class PaymentsTypesService {

	@NotNull
	private EntityManager entityManager;

	public PaymentsTypesService(@NotNull EntityManager entityManager) {
		this.entityManager = entityManager;
	}


    /**
     * The result keeps the iteration order of the collection returned by getAll, and an empty
     * store yields a response with an empty list, not null.
     */
    public PaymentTypesResponse getPaymentTypes() {

        Collection<resto.front.payment.PaymentType> paymentTypesForMms = entityManager.getAll(resto.front.payment.PaymentType.class);

        List<PaymentType> paymentTypes = Lists.newArrayList();
        for (resto.front.payment.PaymentType paymentType : paymentTypesForMms) {
            // The deletion check is evaluated first, so the availability and Biz-creation checks
            // run only for live types.
            if (!paymentType.isDeleted() && isAvailableForIikoBiz(paymentType) && paymentType.isCanBeCreatedExternallyFromBiz()) {
                PaymentType item = new PaymentType(paymentType);

                // Campaigns are attached only to IikoCard51PaymentType instances, so items of any
                // other kind keep a null campaign array and consumers must expect null there.
                if (paymentType instanceof IikoCard51PaymentType) {
                    item.setApplicableMarketingCampaigns(getApplicableMarketingCampaigns((IikoCard51PaymentType) paymentType));
                }

                paymentTypes.add(item);
            }
        }

        PaymentTypesResponse result = new PaymentTypesResponse();
        // The response exposes no setter, so items are copied into the list it owns.
        result.getPaymentTypes().addAll(paymentTypes);

		return result;
	}

	/**
	 * Decides by runtime class, and the first matching branch wins. A configurable type is judged
	 * by its base type under stricter rules: a configurable type over an iikoCard 5.1 base is
	 * rejected even though a direct iikoCard 5.1 type is accepted. A non-cash base passes only as
	 * a card type with no payment system.
	 */
	private boolean isAvailableForIikoBiz(@NotNull final resto.front.payment.PaymentType paymentType) {
        if (paymentType instanceof ConfigurablePaymentType) {
            ConfigurablePaymentType configurablePaymentType = (ConfigurablePaymentType) paymentType;
            resto.front.payment.PaymentType basePaymentType = configurablePaymentType.getBasePaymentType();
            if (basePaymentType instanceof CashPaymentType) {
                return true;
            } else if (basePaymentType instanceof VoucherPaymentType) {
                return false;
            } else if (basePaymentType instanceof IikoCard51PaymentType) {
                return false;
            } else if (basePaymentType instanceof ExternalApiPaymentType) {
                return false;
            } else if (basePaymentType instanceof NonCashPaymentType) {
                NonCashPaymentType nonCashPaymentType = (NonCashPaymentType) basePaymentType;
                return isCardNonCashWithoutPaymentSystem(nonCashPaymentType);
            } else {
                return false;
            }
        } else if (paymentType instanceof CashPaymentType) {
            return true;
        } else if (paymentType instanceof VoucherPaymentType) {
            return false;
        } else if (paymentType instanceof IikoCard51PaymentType) {
            return true;
        } else if (paymentType instanceof ExternalApiPaymentType) {
            // An external API type passes only when its payment system equals the iikoCard 5
            // system from DbSetupImpl, compared with the null-tolerant Objects.equal.
            return Objects.equal(((ExternalApiPaymentType) paymentType).getPaymentSystem(), DbSetupImpl.getIikoCard5PaymentSystem());
        } else if (paymentType instanceof NonCashPaymentType) {
            NonCashPaymentType nonCashPaymentType = (NonCashPaymentType) paymentType;
            // A direct non-cash type passes either as a card type without a payment system or when
            // it is bound to the iikoNet payment system.
            return isCardNonCashWithoutPaymentSystem(nonCashPaymentType) || Objects.equal(nonCashPaymentType.getPaymentSystem(), DbSetupImpl.getIikoNetPaymentSystem());
        } else {
            return false;
        }
    }

    private boolean isCardNonCashWithoutPaymentSystem(@NotNull final NonCashPaymentType paymentType) {
        // Both conditions are required, so a CARD-group type linked to any payment system fails,
        // and so does a non-card type with no payment system.
        return paymentType.getPaymentGroup() == PaymentGroup.CARD && paymentType.getPaymentSystem() == null;
	}

    private UUID[] getApplicableMarketingCampaigns(@NotNull resto.front.payment.IikoCard51PaymentType paymentType) {
        // getOnlyElement throws unless there is exactly one non-deleted settings entity, so zero
        // or several settings make the whole request fail.
        IikoCard51Settings settings = Iterables.getOnlyElement(entityManager.getAllNotDeletedCopy(IikoCard51Settings.class));

        // Campaigns are looked up in the settings map by the payment type's own id.
        Collection<IikoCard51MarketingCampaign> marketingCampaigns = settings.getMarketingCampaigns().get(paymentType.getId());

        // Keeps only campaigns flagged applicable and converts their ids to java UUIDs, so when no
        // campaign is applicable the result is an empty array.
        return marketingCampaigns.stream()
                .filter(IikoCard51MarketingCampaign::isApplicable)
                .map(mc -> mc.getId().toUUID())
                .toArray(UUID[]::new);
	}

}
