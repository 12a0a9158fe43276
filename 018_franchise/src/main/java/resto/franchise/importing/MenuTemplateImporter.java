/*
 * Imports a menu template and, when the replication options ask for it, publishes it to
 * departments as menu change documents. The template is found by original id or created, and its
 * header is refreshed. Its price table is rebuilt from scratch, resolving products, sizes and
 * price categories through the generator. After saving, the context's exchange options supply the
 * target departments, the date window and the one-shot delete-previous-menu flag for MenuService.
 */
package resto.franchise.importing;

import java.util.Date;
import java.util.stream.Collectors;

import resto.back.pricing.ClientPriceCategory;
import resto.back.store.Product;
import resto.back.store.ProductSize;
import resto.chain.menu.MenuService;
import resto.chain.menu.MenuTemplate;
import resto.chain.menu.MenuTemplateItem;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.franchise.dto.MenuTemplateDto;
import resto.franchise.dto.MenuTemplateItemDto;
import resto.front.order.discount.DiscountPeriod;
import resto.utils.DateUtils;
import resto.utils.Pair;
import resto.utils.log4j.RestoLogger;

/**
 * Импортер шаблона меню.
 */
public class MenuTemplateImporter implements FranchiseEntityImporter<MenuTemplate, MenuTemplateDto> {

    private static final RestoLogger LOG = RestoLogger.getLogger(MenuTemplateImporter.class);

    private final FranchiseImportEntityGenerator generator;
    /**
     * The concrete replication context is required here, not the interface, because the menu
     * options and the representative user exist only on it.
     */
    private final FranchiseReplicationEntityUpdateContext context;

    public MenuTemplateImporter(FranchiseImportEntityGenerator generator, FranchiseReplicationEntityUpdateContext context) {
        this.generator = generator;
        this.context = context;
    }

    @Override
    public MenuTemplate generateOrUpdateEntity(MenuTemplateDto entityDto) {
        MenuTemplate menuTemplate = generator.getEntityByOriginalId(MenuTemplate.class, entityDto.getOriginalId());
        if (menuTemplate != null) {
            menuTemplate.setName(entityDto.getName());
            menuTemplate.setComment(entityDto.getComment());
            // The modifying user comes from the context. That user is created on first use, which
            // needs exactly one connection group.
            menuTemplate.setUserModified(context.getRepresentativeUser());
        } else {
            // A new template gets the original Guid as its id and records its creator and creation
            // time. Existing templates only record the modifying user.
            menuTemplate = new MenuTemplate(entityDto.getOriginalGuid(), entityDto.getName(), entityDto.getComment());
            menuTemplate.setUserCreated(context.getRepresentativeUser());
            menuTemplate.setCreated(new Date());

            if (LOG.isDebugEnabled()) {
                LOG.debug(String.format("New menu template created %s", menuTemplate));
            }
        }

        generator.updateEntityIds(menuTemplate, entityDto);
        menuTemplate.setDeleted(entityDto.isDeleted());

        // A null schedule in the DTO leaves the current schedule unchanged; it does not clear it.
        if (entityDto.getPeriodSchedule() != null) {
            menuTemplate.setPeriodSchedule(generator.getOrGenerateEntityByOriginalId(DiscountPeriod.class, entityDto.getPeriodSchedule()));
        }

        // The whole price table is cleared and rebuilt from the DTO, so rows missing from the DTO
        // disappear.
        menuTemplate.clearPriceTable();
        for (MenuTemplateItemDto itemDto : entityDto.getPriceTable()) {
            // getOrGenerate creates the referenced product or size when it has not been imported
            // yet, so a template can arrive before its products.
            final Product product = generator.getOrGenerateEntityByOriginalId(Product.class, itemDto.getProduct());
            final ProductSize productSize = itemDto.getProductSize() != null
                    ? generator.getOrGenerateEntityByOriginalId(ProductSize.class, itemDto.getProductSize())
                    : null;

            final MenuTemplateItem menuTemplateItem = new MenuTemplateItem(
                itemDto.getNum(),
                product,
                productSize,
                itemDto.getPriceForBaseCategory(),
                itemDto.getPricesForCategories().entrySet().stream()
                    .map((entry) -> {
                        // Each category key is resolved to a local ClientPriceCategory.
                        // Collectors.toMap throws if two keys resolve to equal categories.
                        ClientPriceCategory priceCategory = generator.getOrGenerateEntityByOriginalId(ClientPriceCategory.class, entry.getKey());
                        return Pair.create(priceCategory, entry.getValue());
                    })
                    .collect(Collectors.toMap(Pair::getFirst, Pair::getSecond))
            );
            menuTemplate.addMenuTemplateItem(menuTemplateItem);
        }

        // The merged instance replaces the local one, because its id is passed to the menu service
        // below.
        menuTemplate = RestoServiceLocator.get(EntityManager.class).mergeSaveOrUpdate(menuTemplate);

        if (context.shouldGenerateMenuChangeDocuments()) {
            // Dates are compared from midnight today, so a start date earlier today counts as
            // past.
            final Date today = DateUtils.toStartOfTheDay(new Date());
            // Example: a start date of yesterday, or none at all, becomes today; a start date of
            // next week stays next week.
            final Date startDate = context.getStartDate() != null && context.getStartDate().after(today) ? context.getStartDate() : today;
            final Date endDate;
            // A missing end date stays open-ended. An end date before the start is clamped to the
            // start: start 10th and end 5th gives 10th to 10th.
            if (context.getEndDate() == null)
                endDate = null;
            else if (context.getEndDate().before(startDate))
                endDate = startDate;
            else
                endDate = context.getEndDate();

            if (LOG.isDebugEnabled()) {
                LOG.debug(String.format("Generating menu change document with template %s for departments %s from %s to %s",
                    menuTemplate, context.getDepartments(), startDate, endDate));
            }

            // shouldDeletePreviousMenu is read last and clears its flag, so only the first
            // template that generates documents with this context can delete the previous menu.
            MenuService.createMenuChangeDocuments(menuTemplate.getId(), context.getDepartments(), startDate, endDate, context.shouldDeletePreviousMenu());
        }

        return menuTemplate;
    }

}
