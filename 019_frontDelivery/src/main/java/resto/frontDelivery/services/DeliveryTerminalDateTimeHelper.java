/*
 * Returns the current time in a delivery terminal's time zone through the shared resolver, and can
 * record a localized timezone problem on the order when resolution fails.
 */
package resto.frontDelivery.services;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.delivery.terminal.DeliveryTerminal;
import resto.delivery.timezone.DeliveryTerminalDateTimeResolveResult;
import resto.delivery.timezone.DeliveryTerminalDateTimeResolver;
import resto.frontDelivery.dto.order.DeliveryOrderDto;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerResources;

/**
 * Хелпер для получения текущего времени в таймзоне терминала доставки.
 */
public class DeliveryTerminalDateTimeHelper {

    /**
     * Always returns the resolver's date, even after an error. The problem text is appended to the
     * order DTO only when the flag is set, so callers can read the time without marking the order.
     */
    @NotNull
    public static Date getCurrentTimeAtTerminal(boolean shouldAppendProblem,
                                                @NotNull DeliveryOrderDto deliveryOrderDto,
                                                @Nullable DeliveryTerminal deliveryTerminal) {
        DeliveryTerminalDateTimeResolveResult result =
                DeliveryTerminalDateTimeResolver.getCurrentTime(deliveryTerminal);

        // Both conditions are needed: a resolve error alone leaves the order untouched when the
        // caller passed false.
        if (result.isError() && shouldAppendProblem) {
            deliveryOrderDto.getProblem()
                    .appendProblem(LocalizationUtil.getMessage(RestoServerResources.DELIVERY_TIMEZONE_RESOLVING_PROBLEM));
        }
        return result.getCurrentDateTime();
    }
}
