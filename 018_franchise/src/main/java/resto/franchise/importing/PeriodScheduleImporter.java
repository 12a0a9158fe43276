/*
 * Creates or updates a period schedule, stored locally as a DiscountPeriod, from a replicated DTO
 * matched by original id. The DTO's period items are first converted into a set of
 * PeriodScheduleItem values, then either assigned to the existing entity with its name or passed
 * to a new one. Ids and the deleted flag follow, and the result is merged and saved.
 */
package resto.franchise.importing;

import java.util.Set;
import java.util.stream.Collectors;

import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.franchise.dto.PeriodScheduleDto;
import resto.front.order.discount.DiscountPeriod;
import resto.utils.time.PeriodScheduleItem;

public class PeriodScheduleImporter implements FranchiseEntityImporter<DiscountPeriod, PeriodScheduleDto> {

    private final FranchiseImportEntityGenerator generator;

    public PeriodScheduleImporter(FranchiseImportEntityGenerator generator) {
        this.generator = generator;
    }

    @Override
    public DiscountPeriod generateOrUpdateEntity(PeriodScheduleDto entityDto) {

        DiscountPeriod discountPeriod = generator.getEntityByOriginalId(DiscountPeriod.class, entityDto.getOriginalId());
        final String name = entityDto.getName();
        // The items are built before the branch so both paths use the same set. Items that are
        // equal under PeriodScheduleItem's equality collapse into one.
        final Set<PeriodScheduleItem> periods = entityDto.getPeriods().stream()
                .map(periodScheduleItemDto ->
                        new PeriodScheduleItem(periodScheduleItemDto.getBegin(), periodScheduleItemDto.getEnd(), periodScheduleItemDto.getDaysOfWeek())
                )
                .collect(Collectors.toSet());

        if (discountPeriod != null) {
            discountPeriod.setNameLocal(name);
            // The period set is replaced, not merged, so periods no longer in the DTO are dropped.
            discountPeriod.setPeriods(periods);
        } else {
            // A new period takes the original Guid as its id.
            discountPeriod = new DiscountPeriod(entityDto.getOriginalGuid(), name, periods);
        }

        generator.updateEntityIds(discountPeriod, entityDto);
        discountPeriod.setDeleted(entityDto.isDeleted());

        // The merged instance is returned, and menu templates that reference this schedule receive
        // that instance.
        return RestoServiceLocator.get(EntityManager.class).mergeSaveOrUpdate(discountPeriod);
    }
}
