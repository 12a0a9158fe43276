/*
 * Checks that a marketing source referenced by a DTO exists, writing a system message and a
 * localized user message into builders owned by the caller. It returns nothing and adds no result
 * entries itself.
 */
package resto.frontDelivery.checkers;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.EntityManager;
import resto.front.marketing.MarketingSource;
import resto.frontDelivery.dto.marketing.MarketingSourceDto;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;

public class InconsistentMarketingSourceChecker {
    @NotNull
    private final EntityManager entityManager;

    public InconsistentMarketingSourceChecker(@NotNull EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    /**
     * A null DTO means no source was chosen and is accepted. Otherwise only the id is looked up,
     * and the name only fills the messages.
     */
    public void checkMarketingSource(@Nullable MarketingSourceDto marketingSourceDto,
                                     StringBuilder userMessage,
                                     StringBuilder systemMessage) {
        if (marketingSourceDto != null) {
            MarketingSource marketingSource = entityManager.get(MarketingSource.class, marketingSourceDto.getId());
            if (marketingSource == null) {
                CheckerUtils.appendLine(systemMessage, String.format(
                        "DeliveryOrder: cannot get marketing source with id %s, name %s",
                        marketingSourceDto.getId(),
                        marketingSourceDto.getName()));
                // The localized text serves as a format template that receives the source name;
                // user and system text are appended together so they stay paired.
                CheckerUtils.appendLine(userMessage,
                        String.format(LocalizationUtil.getMessage(
                                RestoServerErrors.CanNotCreateAnOrderThereIsNoMarketingSource),
                                marketingSourceDto.getName()));
            }
        }
    }
}
