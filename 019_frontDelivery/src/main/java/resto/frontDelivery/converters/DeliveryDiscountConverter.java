/*
 * Converts delivery discounts between the stored entity and its transfer object. The static
 * convert needs no instance state: it copies the discount's fields and wraps the discount type's
 * id and name in a DiscountCardTypeDto. createDiscount uses both injected collaborators, looking
 * up a stored discount by the DTO's id through the orders DAO and resolving the discount type
 * through the entity manager.
 */
package resto.frontDelivery.converters;

import org.jetbrains.annotations.NotNull;

import resto.db.EntityManager;
import resto.delivery.dao.DeliveryOrdersDao;
import resto.delivery.order.DeliveryDiscount;
import resto.delivery.order.DeliveryOrder;
import resto.front.order.discount.DiscountType;
import resto.frontDelivery.dto.customer.DiscountCardTypeDto;
import resto.frontDelivery.dto.deliveryDiscount.DeliveryDiscountDto;
import resto.utils.DecimalUtils;

public class DeliveryDiscountConverter {

    @NotNull
    private final EntityManager entityManager;

    @NotNull
    private final DeliveryOrdersDao deliveryOrdersDao;

    public DeliveryDiscountConverter(@NotNull EntityManager entityManager, @NotNull DeliveryOrdersDao deliveryOrdersDao) {
        this.entityManager = entityManager;
        this.deliveryOrdersDao = deliveryOrdersDao;
    }

    @NotNull
    public static DeliveryDiscountDto convert(@NotNull DeliveryDiscount discount) {
        DiscountType type = discount.getDiscountCardType();
        DiscountCardTypeDto typeDto = new DiscountCardTypeDto(type.getId(), type.getName());
        return new DeliveryDiscountDto(discount.getId(), typeDto, discount.getCardNumber(), discount.getDiscountCardId(), discount.getDiscountOrIncreaseSum());
    }

    @NotNull
    public DeliveryDiscount createDiscount(@NotNull DeliveryOrder deliveryOrder, @NotNull DeliveryDiscountDto deliveryDiscountDto) {
        DeliveryDiscount discount = deliveryOrdersDao.getDeliveryDiscount(deliveryDiscountDto.getId());
        // The type is resolved before the existence check, so this lookup runs even when a stored
        // discount is found and returned.
        DiscountType discountCardType = entityManager.getStrict(DiscountType.class, deliveryDiscountDto.getDiscountCardType().getId());
        // An already stored discount with this id is returned as is
        if (discount == null) {
            // The DTO's id is passed to the new discount, and a null discount-or-increase sum goes
            // through DecimalUtils.guardNulls first.
            DeliveryDiscount newDiscount = new DeliveryDiscount(
                    deliveryDiscountDto.getId(),
                    deliveryOrder,
                    discountCardType,
                    deliveryDiscountDto.getCardNumber(),
                    deliveryDiscountDto.getDiscountCardId(),
                    DecimalUtils.guardNulls(deliveryDiscountDto.getDiscountOrIncreaseSum())
            );
            return newDiscount;
        }
        return discount;
    }
}
