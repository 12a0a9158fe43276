/*
 * Converts the workload report that a delivery terminal sends into a DeliveryTerminalWorkload
 * dated with the server's current time. Each kitchen entry becomes a kitchen workload. Its cooking
 * place type is looked up by id through the entity manager when the entry carries a type DTO, and
 * otherwise is taken as the entry gives it. Each courier is looked up by id, and a courier the
 * server does not find is logged and dropped.
 */
package resto.frontDelivery.converters;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import resto.config.CookingPlaceType;
import resto.db.EntityManager;
import resto.delivery.terminal.DeliveryTerminal;
import resto.front.User;
import resto.front.delivery.terminalWorkload.DeliveryTerminalWorkload;
import resto.frontDelivery.dto.terminalWorkload.CourierWorkloadDto;
import resto.frontDelivery.dto.terminalWorkload.DeliveryTerminalWorkloadDto;
import resto.frontDelivery.dto.terminalWorkload.KitchenWorkloadDto;
import resto.utils.log4j.RestoLogger;

/**
 * Turns the workload that a delivery terminal sends into the one the server keeps; cooking place
 * types and couriers that the server does not know are left out.
 */
public class TerminalWorkloadConverter {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    @NotNull
    private final EntityManager entityManager;

    public TerminalWorkloadConverter(@NotNull EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    @NotNull
    public DeliveryTerminalWorkload convert(@NotNull DeliveryTerminalWorkloadDto workloadDto, @NotNull DeliveryTerminal deliveryTerminal) {
        List<DeliveryTerminalWorkload.KitchenWorkload> kitchenWorkload = new ArrayList<>();
        for (KitchenWorkloadDto kitchen : workloadDto.getKitchenWorkload()) {
            // A type DTO takes precedence over a type given directly. If the lookup returns null,
            // the kitchen workload gets no type.
            CookingPlaceType cookingPlaceType = kitchen.getCookingPlaceTypeDto() != null
                    ? entityManager.get(CookingPlaceType.class, kitchen.getCookingPlaceTypeDto().getId())
                    : kitchen.getCookingPlaceType();
            kitchenWorkload.add(new DeliveryTerminalWorkload.KitchenWorkload(cookingPlaceType,
                    kitchen.getKitchenWorkloadInMinutes(), kitchen.getCookCount()));
        }
        List<DeliveryTerminalWorkload.CourierWorkload> courierWorkload = new ArrayList<>();
        // A missing courier list counts as no couriers, so the result always holds a list, empty
        // in that case.
        if (workloadDto.getCourierWorkload() != null) {
            for (CourierWorkloadDto courier : workloadDto.getCourierWorkload()) {
                User user = entityManager.get(User.class, courier.getCourier().getId());
                // An unknown courier is skipped with a warning instead of failing the whole
                // report. As a result, isPersonalSessionOpened never finds that courier on this
                // terminal.
                if (user == null) {
                    LOG.warn.format("Workload of %s: courier %s (%s) is not known", deliveryTerminal,
                            courier.getCourier().getName(), courier.getCourier().getId());
                } else {
                    courierWorkload.add(new DeliveryTerminalWorkload.CourierWorkload(user, courier.getDeliveriesCount()));
                }
            }
        }
        // The date is when the server converted the report. The peak flag is copied exactly as the
        // terminal sent it.
        return new DeliveryTerminalWorkload(new Date(), kitchenWorkload, courierWorkload, workloadDto.isTimePeak());
    }
}
