package resto.db.upgrade.script.v1_2;

import com.google.common.collect.Sets;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

import resto.back.store.AccountingCategory;
import resto.back.store.Product;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.PredefinedGuids;
import resto.db.upgrade.OldUpgradeScript;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoDbSetupResources;

/**
 * Вносим в БД системную категорию учета материалов ("Товар") с неизменяемым гуидом.
 * Проверяем, есть ли в базе пользовательские категории учета, если нет - просто добавляем новую.
 * Продуктам, у которых категория учета не задана, назначаем "Товар".
 */
public class AccountingCategoriesUpgrade extends OldUpgradeScript{

	@NotNull
	@Override
	public String getId() {
		return "AccountingCategoriesUpgrade";
	}

	/**
	 * Runs after entities are loaded, so categories and products are live entities. Only products
	 * with no accounting category get one assigned.
	 */
	public void afterLoadEntites() {
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        Set<AccountingCategory> categories = Sets.newHashSet(em.getAll(AccountingCategory.class));

        AccountingCategory defaultCategory;

        // On a database with no categories only the goods category with its fixed GUID is built
        // and saved. The set is then non-empty, so the block below always runs.
        if (categories.isEmpty()) {
            // категорий нет, добавляем "товар".
            log().info("Create default AccountingCategory GOOD");
            AccountingCategory goodsAccountingCategory = new AccountingCategory(
					PredefinedGuids.ACCOUNTING_CATEGORY_GOODS.getId(), "1", LocalizationUtil.getMessage(RestoDbSetupResources
					.DBSetup_accounting_category_goods));
            goodsAccountingCategory.setSystem(true);
            em.save(goodsAccountingCategory);
            categories = Sets.newHashSet(goodsAccountingCategory);
        }

        if (!categories.isEmpty()) {
            // The predefined goods category is looked up by its fixed GUID and preferred over any
            // user category.
            defaultCategory = em.get(AccountingCategory.class, PredefinedGuids.ACCOUNTING_CATEGORY_GOODS.getId());
            if (defaultCategory == null) { // в базе категорий не нашлось "Товара" и уже есть пользовательские!
                // Set iteration order is arbitrary, so which user category is picked is not
                // defined.
                defaultCategory = categories.iterator().next(); // берем любую существующую, пользователь может выбрать нужную сам
            }

            // добавляем "товар" всем материалам, для которых категория учета не задана
            for (Product product : em.getAll(Product.class)) { // берем именно продукты, не блюда!
                // Products that already have a category keep it, so a repeat run changes nothing
                // for them.
                if (product.getAccountingCategory() == null) {
                    if (log().isInfoEnabled()) {
                        log().info("Set AccountingCategory \"GOOD \" for product " + product.getName());
                    }
                    product.setAccountingCategory(defaultCategory);
                }
            }
        }
    }
}
