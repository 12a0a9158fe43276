/*
 * Turns an imported price category record into a stored client price category, creating it on
 * first import and updating it afterwards. The record's default pricing strategy becomes a
 * strategy object: the first non-null of delta, percent or base strategy decides its kind. A base
 * strategy is built recursively, with each level wrapped in a rounding strategy. Once the strategy
 * exists, the entity is created or updated, its ids and flags are copied, and it is saved through
 * the entity manager.
 */
package resto.franchise.importing;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.pricing.AbsoluteValuePricingStrategy;
import resto.back.pricing.ClientPriceCategory;
import resto.back.pricing.PercentPricingStrategy;
import resto.back.pricing.PricingStrategy;
import resto.back.pricing.RoundingPricingStrategy;
import resto.chain.menu.RoundRule;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.franchise.dto.PriceCategoryDto;
import resto.franchise.dto.PricingStrategyDto;

public class PriceCategoryImporter implements FranchiseEntityImporter<ClientPriceCategory, PriceCategoryDto> {

    private final FranchiseImportEntityGenerator generator;

    public PriceCategoryImporter(FranchiseImportEntityGenerator generator) {
        this.generator = generator;
    }

    @Override
    public ClientPriceCategory generateOrUpdateEntity(PriceCategoryDto entityDto) {
        // A null result means this category has not been imported before, which decides between
        // the create and update branches below.
        ClientPriceCategory priceCategory = generator.getEntityByOriginalId(ClientPriceCategory.class, entityDto.getOriginalId());

        PricingStrategyDto pricingStrategyDto = entityDto.getDefaultPricingStrategy();
        PricingStrategy pricingStrategy;
        // The order of the checks sets priority. A record with both a delta and a percent becomes
        // an absolute-value strategy, and its percent is ignored.
        if (pricingStrategyDto.getDelta() != null) {
            pricingStrategy = new AbsoluteValuePricingStrategy(pricingStrategyDto.getDelta());
        } else if (pricingStrategyDto.getPercent() != null) {
            pricingStrategy = new PercentPricingStrategy(pricingStrategyDto.getPercent());
        } else if (pricingStrategyDto.getBaseStrategy() != null) {
            // The rounding rule is taken from this top-level record's round mode and precision,
            // and it rounds the whole nested strategy built from the base record.
            pricingStrategy = generateBasePricingStrategy(pricingStrategyDto.getBaseStrategy(), new RoundRule(pricingStrategyDto.getRoundMode(), pricingStrategyDto.getPrecision()));
        } else {
            // Thrown before the entity is created or touched, so a record with no strategy type
            // leaves stored data unchanged.
            throw new RuntimeException(String.format("Pricing strategy type not found in %s", entityDto));
        }
        if (priceCategory == null) {
            priceCategory = new ClientPriceCategory(entityDto.getOriginalGuid(), entityDto.getName(), entityDto.getCode(), pricingStrategy);
            // A new category uses the original GUID both as its constructor argument and as its
            // id, so later imports with the same original id can find it.
            priceCategory.setId(entityDto.getOriginalGuid());
        } else {
            priceCategory.setNameLocal(entityDto.getName());
            priceCategory.setCode(entityDto.getCode());
            priceCategory.setDefaultPricingStrategy(pricingStrategy);
        }

        // Runs on both branches, after creation or update, so ids are copied onto new and existing
        // entities alike.
        generator.updateEntityIds(priceCategory, entityDto);
        priceCategory.setAssignableManually(entityDto.isAssignableManually());
        priceCategory.setDeleted(entityDto.isDeleted());

        // Callers must use the returned instance, because a merge may return a different object
        // from the one passed in.
        return RestoServiceLocator.get(EntityManager.class).mergeSaveOrUpdate(priceCategory);
    }

    /**
     * Recursion follows the record's base-strategy nesting, and every level returns a
     * RoundingPricingStrategy around its inner strategy using the rule passed in. For example,
     * base to base to percent gives Rounding(Rounding(Percent, inner rule), outer rule). Delta is
     * checked before percent here too.
     */
    private static PricingStrategy generateBasePricingStrategy(@NotNull PricingStrategyDto pricingStrategyDto, @Nullable RoundRule roundRule) {
        if (pricingStrategyDto.getDelta() != null) {
            return new RoundingPricingStrategy(new AbsoluteValuePricingStrategy(pricingStrategyDto.getDelta()), roundRule);
        }
        if (pricingStrategyDto.getPercent() != null) {
            return new RoundingPricingStrategy(new PercentPricingStrategy(pricingStrategyDto.getPercent()), roundRule);
        }
        if (pricingStrategyDto.getBaseStrategy() != null) {
            // The nested strategy is built with this level's rule and then rounded by the rule passed in
            RoundRule nestedRoundRule = new RoundRule(pricingStrategyDto.getRoundMode(), pricingStrategyDto.getPrecision());
            return new RoundingPricingStrategy(generateBasePricingStrategy(pricingStrategyDto.getBaseStrategy(), nestedRoundRule), roundRule);
        }
        // Reached when a nested record has no delta, percent or base strategy. The whole import of
        // this category then fails, and nothing has been saved yet.
        throw new RuntimeException("Pricing strategy type not defined");
    }

}
