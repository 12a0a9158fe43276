package resto.frontDelivery.dto.order;

import resto.db.DataClass;

/**
 * Статус блюда
 */
@DataClass
public enum DeliveryOrderItemStatusDto
{
    /**
     * Добавлено (не обработано)
     */
    ADDED,

    /**
     * Printed, but cooking not yet started. Sits between ADDED and COOKING_STARTED.
     */
    PRINTED_NOT_COOKING,
    /**
     * Начато приготовление
     */
    COOKING_STARTED,
    /**
     * Готовится к выдаче
     */
    COOKING_COMPLETED,
    /**
     * Выдано
     */
    SERVED,
}
