/*
 * Turns a delivery order into the mobile delivery DTO graph. The order-level convert copies scalar
 * fields, writes dates as text with a seconds-precision format, and hands nested parts to the
 * other static helpers. Items go through the item convert, which maps each modifier through
 * convertModifier, and both reduce products to a name-only DTO via convertProduct. Customers
 * become a CustomerDto and addresses go to Address.convert. No state is kept between calls.
 */
package resto.iikonet.mobiledelivery;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

import resto.back.store.Product;
import resto.customer.CustomerDto;
import resto.delivery.order.DeliveryDiscount;
import resto.delivery.order.DeliveryOrder;
import resto.delivery.order.DeliveryOrderItem;
import resto.delivery.order.DeliveryOrderItemModifier;
import resto.front.address.DeliveryAddress;
import resto.front.customer.Customer;
import resto.front.delivery.DeliveryProblem;
import resto.frontDelivery.converters.DeliveryOrderConverter;
import resto.frontDelivery.dto.order.DeliveryProblemDto;
import resto.iikonet.mobiledelivery.dto.DeliveryTerminalDto;
import resto.iikonet.mobiledelivery.dto.MobileDeliveryDiscount;
import resto.iikonet.mobiledelivery.dto.MobileDeliveryOrder;
import resto.iikonet.mobiledelivery.dto.MobileDeliveryOrderItem;
import resto.iikonet.mobiledelivery.dto.MobileDeliveryOrderItemModifier;
import resto.iikonet.mobiledelivery.dto.MobileDeliveryProduct;
import resto.iikonet.orders.Address;
import resto.iikonet.orders.CoordinatesInfo;
import resto.iikonet.orders.payments.DeliveryPaymentItem;
import resto.utils.DateUtils;

public class MobileOrderConvert {

    /**
     * Optional parts (customer, cancel time, operator, terminal, coordinates) are set only when
     * present. The id, problem, items, payment items and discounts are dereferenced without a
     * check, so a null there ends in a NullPointerException.
     */
    public static MobileDeliveryOrder convert(DeliveryOrder order) {
        MobileDeliveryOrder mobileOrder = new MobileDeliveryOrder();
        mobileOrder.setDeliveryId(order.getId().toUUID());
        mobileOrder.setAddress(convertAddress(order.getAddress()));
        mobileOrder.setComment(order.getComment());
        if (order.getCustomer() != null) {
            mobileOrder.setCustomer(convertCustomer(order.getCustomer()));
        }
        mobileOrder.setCustomerName(order.getCustomerName());
        // Unlike the cancel time below, the delivery date is formatted without a null check.
        mobileOrder.setDeliveryDate(DateUtils.DATETIME_FORMAT_WITH_SECONDS.format(order.getDeliveryDate()));
        if (order.getCancelTime() != null) {
            mobileOrder.setCancelTime(DateUtils.DATETIME_FORMAT_WITH_SECONDS.format(order.getCancelTime()));
        }

        mobileOrder.setDeliveryStatus(DeliveryOrderConverter.createDeliveryStatusDto(order.getDeliveryStatus()));
        mobileOrder.setOrderSum(order.getOrderSum());
        mobileOrder.setPhoneNumber(order.getPhoneNumber());
        mobileOrder.setDeliveryNumber(order.getDeliveryNumber());
        mobileOrder.setRevision(order.getRevision());
        mobileOrder.setIndexInCourierRoute(order.getIndexInCourierRoute());

        DeliveryProblem problem = order.getProblem();
        // The problem text and its flag are copied together into one DTO.
        mobileOrder.setProblem(new DeliveryProblemDto(problem.getProblem(), problem.hasProblem()));
        if (order.getDeliveryOperator() != null) {
            mobileOrder.setDeliveryOperator(order.getDeliveryOperator().getName());
        }
        if (order.getDeliveryTerminal() != null) {
            DeliveryTerminalDto deliveryTerminal = new DeliveryTerminalDto();
            // A custom name wins when it has any non-whitespace character; a custom name of "  "
            // falls back to the terminal's own name.
            deliveryTerminal.setName((StringUtils.isNotBlank(order.getDeliveryTerminal().getCustomName())) ?
                    order.getDeliveryTerminal().getCustomName() : order.getDeliveryTerminal().getName());
            mobileOrder.setDeliveryTerminal(deliveryTerminal);
        }

        // Items and payment items keep their source order; each payment item is rebuilt through
        // the DeliveryPaymentItem constructor.
        List<MobileDeliveryOrderItem> items = order.getItems().stream().map(MobileOrderConvert::convert).collect(Collectors.toList());
        List<DeliveryPaymentItem> paymentItems = order.getPaymentItems().stream().map(DeliveryPaymentItem::new).collect(Collectors.toList());

        mobileOrder.setItems(items);
        mobileOrder.setPaymentItems(paymentItems);

        // Discounts are appended to the list the DTO returns, one entry per source discount, in
        // the same order.
        for (DeliveryDiscount discount : order.getDiscounts()) {
            mobileOrder.getDeliveryDiscounts().add(new MobileDeliveryDiscount(discount.getDiscountOrIncreaseSum(),
                    discount.getCardNumber()));
        }
        // With at least one discount, the total comes from the order rather than being summed from
        // the list, and the first discount is also exposed on its own. For example, discounts [A,
        // B] give deliveryDiscount A. With no discounts, both fields stay unset.
        if (mobileOrder.getDeliveryDiscounts().size() > 0) {
            mobileOrder.setDiscountOrIncreaseSum(order.getTotalDiscountOrIncreaseSum());
            mobileOrder.setDeliveryDiscount(mobileOrder.getDeliveryDiscounts().get(0));
        }

        // Location is set only when both coordinates are present; if either one is missing, no
        // location is set.
        if (order.getLatitude() != null && order.getLongitude() != null) {
            mobileOrder.setOrderLocationInfo(new CoordinatesInfo(order.getLatitude(), order.getLongitude()));
        }

        return mobileOrder;
    }

    public static Address convertAddress(@NotNull DeliveryAddress address) {
        return Address.convert(address);
    }

    /**
     * Modifiers are mapped in their source order, and the product keeps only its name.
     */
    public static MobileDeliveryOrderItem convert(DeliveryOrderItem item) {
        MobileDeliveryOrderItem mobileItem = new MobileDeliveryOrderItem();
        mobileItem.setAmount(item.getAmount());

        List<MobileDeliveryOrderItemModifier> modifiers = item.getModifiers().stream()
                .map(MobileOrderConvert::convertModifier).collect(Collectors.toList());

        mobileItem.setModifiers(modifiers);
        mobileItem.setPrice(item.getPrice());
        mobileItem.setProduct(convertProduct(item.getProduct()));
        mobileItem.setStatus(item.getStatus());

        return mobileItem;
    }

    /**
     * Price, amount and sum are copied as given; the sum is not recomputed from price and amount.
     */
    public static MobileDeliveryOrderItemModifier convertModifier(DeliveryOrderItemModifier itemModifier) {
        MobileDeliveryOrderItemModifier mobileItemModifier = new MobileDeliveryOrderItemModifier();
        mobileItemModifier.setProduct(convertProduct(itemModifier.getProduct()));
        mobileItemModifier.setPrice(itemModifier.getPrice());
        mobileItemModifier.setAmount(itemModifier.getAmount());
        mobileItemModifier.setSum(itemModifier.getSum());
        return mobileItemModifier;
    }

    /**
     * Only the product name reaches the mobile DTO.
     */
    public static MobileDeliveryProduct convertProduct(Product product) {
        MobileDeliveryProduct mobileProduct = new MobileDeliveryProduct();
        mobileProduct.setName(product.getName());
        return mobileProduct;
    }

    /**
     * The second argument is always passed as null. Of the customer's phones and emails, only the
     * first main phone and the first email are carried over.
     */
    public static CustomerDto convertCustomer(Customer frontCustomer) {
        return CustomerDto.createCustomerDto(frontCustomer.getId().toUUID(),
                null,
                frontCustomer.getName(),
                frontCustomer.getSurname(),
                frontCustomer.getNick(),
                frontCustomer.getComment(),
                frontCustomer.getFirstMainPhone(),
                frontCustomer.getFirstEmail());
    }
}
