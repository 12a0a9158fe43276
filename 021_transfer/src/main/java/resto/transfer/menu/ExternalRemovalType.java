/*
 * Converts removal types between the stored entity and a transfer form made of an integer id, a
 * name, a write-off flag and a kind, SIMPLE or FLYER. Import finds or creates the removal type
 * through the resolving strategy. It then brings the name, the write-off account, the manual flag
 * and any flyer discount types in line, undeletes the type and reports whether anything changed.
 * Export maps a manual removal type to SIMPLE and any other to FLYER, so a type imported as SIMPLE
 * exports as SIMPLE again.
 */
package resto.transfer.menu;

import com.google.common.base.Objects;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.back.accounting.Account;
import resto.back.accounting.AccountType;
import resto.core.RestoServiceLocator;
import resto.db.DataClass;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.LocalizableValue;
import resto.front.order.RemovalType;
import resto.front.order.discount.flyer.FlyerDiscountType;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerResources;
import resto.transfer.ExportContext;
import resto.transfer.ExportNotFoundBehavior;
import resto.transfer.ImportResolvingStrategy;

@DataClass
public class ExternalRemovalType {
    int id;
    String name;
    boolean isWriteOff;

    /**
     * These kind codes are stored in type; any other value makes toInternal throw.
     */
    public static final int SIMPLE = 0;
    public static final int FLYER = 1;

    int type = SIMPLE;

    public ExternalRemovalType() {
    }

    public ExternalRemovalType(int id, String name, boolean writeOff, int type) {
        this.id = id;
        this.name = name;
        this.isWriteOff = writeOff;
        this.type = type;
    }

    /**
     * Returns the resolved entity even when nothing changed; the changed flag only goes to
     * onInitialized.
     */
    public static RemovalType toInternal(ExternalRemovalType extRemovalType, ImportResolvingStrategy resolvingStrategy) {
        RemovalType removalType = tryGetOrCreateRemovalType(String.valueOf(extRemovalType.id), resolvingStrategy);

        boolean changed = false;
        if (!Objects.equal(extRemovalType.name, removalType.getName())) {
            changed = true;
            removalType.setNameLocal(extRemovalType.name);
        }

        // An account is only attached when write-off is requested and none is set. A false flag
        // never detaches an existing account.
        if (extRemovalType.isWriteOff && removalType.getAccount() == null) {
            changed = true;
            Account removeDishWithWriteoff = null;
            final String code;
            final String accountName;
            final String accountId;
            // The kind picks which cost-of-goods account is used. FLYER gets code 5.08 and the
            // flyer-discount account id; anything else gets 5.07 and the dish-removal account id.
            if (extRemovalType.type == FLYER) {
                code = "5.08";
                accountName = LocalizationUtil.getMessage(RestoServerResources.FlyerDiscountsAccount);
                accountId = "flyerDiscountsAccount";
            } else {
                code = "5.07";
                accountName = LocalizationUtil.getMessage(RestoServerResources.RemoveDishWithWriteoff);
                accountId = "removeDishWithWriteoff";
            }
            // An existing account counts only if its type is cost of goods sold and its id equals
            // the named Guid. The first match ends the search.
            for (Account a : RestoServiceLocator.get(EntityManager.class).getAllCopy(Account.class)) {
                if (a.getType() == AccountType.COST_OF_GOODS_SOLD && a.getId().equals(Guid.named(accountId))) {
                    removeDishWithWriteoff = a;
                    break;
                }
            }
            // A new account is attached here and passed to addEntityToSave.
            if (removeDishWithWriteoff == null) {
                removeDishWithWriteoff = new Account(Guid.named(accountId), AccountType.COST_OF_GOODS_SOLD,
                        code, accountName, "");
                resolvingStrategy.addEntityToSave(removeDishWithWriteoff);
            }
            removalType.setAccount(removeDishWithWriteoff);
            // Write-off is allowed against the cafe, the waiter and the user alike.
            removalType.setCanWriteoffToCafe(true);
            removalType.setCanWriteoffToWaiter(true);
            removalType.setCanWriteoffToUser(true);
        }

        if (extRemovalType.type == SIMPLE) {
            if (!removalType.isManual()) {
                changed = true;
                removalType.setManual(true);
            }
        } else if (extRemovalType.type == FLYER) {
            if (removalType.isManual()) {
                changed = true;
                removalType.setManual(false);
            }
            // Only non-deleted flyer discount types are considered. Every one of them is pointed
            // at this removal type, and one is created when none exist.
            final List<FlyerDiscountType> flyerTypes = RestoServiceLocator.get(EntityManager.class).
                    getAllNotDeletedCopy(FlyerDiscountType.class);
            if (flyerTypes.isEmpty()) {
                changed = true;
                final FlyerDiscountType discount = createFlyerType(removalType);
                resolvingStrategy.addEntityToSave(discount);
                resolvingStrategy.markRelatedEntity(discount);
            } else {
                for (FlyerDiscountType flyerDiscountType : flyerTypes) {
                    if (!Objects.equal(flyerDiscountType.getRemovalType(), removalType)) {
                        changed = true;
                        // The calls to updating() and update() bracket the edit, and
                        // setDefaultValues runs after the new removal type is set.
                        flyerDiscountType.updating();
                        flyerDiscountType.setRemovalType(removalType);
                        flyerDiscountType.setDefaultValues();
                        flyerDiscountType.update();
                        resolvingStrategy.markRelatedEntity(flyerDiscountType);
                    }
                }
            }
        } else {
            // This is thrown after the name and account may already have been changed on the
            // resolved entity.
            throw RestoException.format("Unknown removalType %s for typeId=%s", extRemovalType.type, extRemovalType.id);
        }

        // Importing a removal type always revives it if it was deleted.
        if (removalType.isDeleted()) {
            changed = true;
            removalType.setDeleted(false);
        }

        resolvingStrategy.onInitialized(removalType, changed);
        return removalType;
    }


    /**
     * A missing removal type is created with a fresh Guid and an empty name. The strategy caches
     * it by the id string.
     */
    private static @NotNull RemovalType tryGetOrCreateRemovalType(@NotNull String id, @NotNull ImportResolvingStrategy resolvingStrategy) {
        //noinspection ConstantConditions
        return resolvingStrategy.getOrCreateCachedEntity(RemovalType.class, id,
                () -> new RemovalType(Guid.next(), "", null, false, false));
    }

    /**
     * Builds the default flyer discount type with a Guid named after its resource id, visual code
     * FL and a localized short name; the caller saves it.
     */
    private static FlyerDiscountType createFlyerType(RemovalType removalType) {
        FlyerDiscountType flyerDiscountType = new FlyerDiscountType(Guid.named(
                RestoServerResources.FlyerDiscountType.getResId()),
                LocalizationUtil.getMessage(RestoServerResources.FlyerDiscountType));
        flyerDiscountType.setVisualCode("FL");
        flyerDiscountType.setRemovalType(removalType);
        flyerDiscountType.setShortName(new LocalizableValue(RestoServerResources.FlyerDiscountType));
        // Должна быть печать суммы скидки перед основным чеком
        flyerDiscountType.setPrintPrecheque(true);
        return flyerDiscountType;
    }

    @Nullable
    public static ExternalRemovalType toExternal(RemovalType removalType, ExportContext mapping) {
        final ExternalRemovalType extRemovalType = new ExternalRemovalType();
        String key = mapping.getExternalKey(removalType, ExportNotFoundBehavior.RETURN_NULL);
        if (key == null) {
            return null;
        }
        // Throws NumberFormatException if the mapped key is not a decimal integer.
        extRemovalType.id = Integer.valueOf(key);
        extRemovalType.name = removalType.getName();
        extRemovalType.isWriteOff = removalType.isWriteoff();
        if (removalType.isManual()) {
            extRemovalType.type = SIMPLE;
        } else {
            extRemovalType.type = FLYER;
        }
        return extRemovalType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isWriteOff() {
        return isWriteOff;
    }

    public void setWriteOff(boolean writeOff) {
        isWriteOff = writeOff;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
