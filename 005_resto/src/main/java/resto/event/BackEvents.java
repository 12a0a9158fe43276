/*
 * Records back-office actions in the events journal. Each public fire method picks an event type
 * string, adds attributes describing the affected object, and passes the built event to save.
 * Shared helpers build the common attribute sets: entityId and entityName for persisted entities,
 * userId and userName for users, the room name for sections, and id, code and name for item
 * categories. save takes the event from the builder and runs its save inside the entity manager's
 * runTransacted. The class has no state and no public constructor, so callers use only its static
 * methods.
 */
package resto.event;

import resto.chain.corporation.DepartmentEntity;
import java.util.List;
import java.util.Date;
import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.AllergenGroup;
import resto.back.store.Product;
import resto.back.store.ProductGroup;
import resto.back.store.ProductItemCategory;
import resto.back.store.ProductScale;
import resto.back.store.TaxCategory;
import resto.config.RestaurantSection;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.PersistedEntity;
import resto.front.User;
import resto.front.card.DiscountCard;

/**
 * События бэк-офиса, записываемые в журнал событий. Тип события — ключ EventType_ без префикса.
 */
public class BackEvents {

    /**
     * Private so the class serves only as a holder of static methods.
     */
    private BackEvents() {
    }

    public static void fireFastMenuCreated(@Nullable RestaurantSection section) {
        // The section may be null; roomEvent then stores a null room attribute.
        roomEvent("quickLabelForRoomCreated", section);
    }

    public static void fireFastMenuChanged(@Nullable RestaurantSection section) {
        roomEvent("quickLabelChanged", section);
    }

    public static void fireFastMenuDeleted(@Nullable RestaurantSection section) {
        roomEvent("quickLabelForRoomRemoved", section);
    }

    public static void fireProductsImportedFromRKeeper() {
        // This event carries only its type and no attributes.
        save(new UserEventBuilder("productsImportedFromRKeeper"));
    }

    public static void fireTaxCategoryCreated(@NotNull TaxCategory taxCategory) {
        entityEvent("taxCategoryCreated", taxCategory);
    }

    public static void fireTaxCategoryUpdated(@NotNull TaxCategory taxCategory) {
        entityEvent("taxCategoryUpdated", taxCategory);
    }

    public static void fireTaxCategoryDeleted(@NotNull TaxCategory taxCategory) {
        entityEvent("taxCategoryDeleted", taxCategory);
    }

    public static void fireProductCreated(@NotNull Product product) {
        entityEvent("productCreated", product);
    }

    public static void fireProductUpdated(@NotNull Product product) {
        entityEvent("productUpdated", product);
    }

    public static void fireProductDeleted(@NotNull Product product, boolean deleted) {
        // One event type covers both deleting and restoring. The action attribute is "deleted"
        // when deleted is true and "restored" otherwise, so restoring a product still logs
        // productDeleted, with action "restored".
        save(entityBuilder("productDeleted", product).setAttribute("action", deleted ? "deleted" : "restored"));
    }

    public static void fireDefaultSalePriceChanged(@NotNull Product product, @Nullable BigDecimal oldPrice) {
        // priceOld is the value the caller passes and may be null. price is read from the product
        // at the moment of the call, so the product should already hold the new price.
        save(entityBuilder("defaultSalePriceChanged", product)
                .setAttribute("priceOld", oldPrice)
                .setAttribute("price", product.getDefaultSalePrice()));
    }

    public static void fireProductGroupCreated(@NotNull ProductGroup group) {
        entityEvent("productGroupCreated", group);
    }

    public static void fireProductGroupUpdated(@NotNull ProductGroup group) {
        entityEvent("productGroupUpdated", group);
    }

    public static void fireProductGroupDeleted(@NotNull ProductGroup group, boolean deleted) {
        save(entityBuilder("productGroupDeleted", group).setAttribute("action", deleted ? "deleted" : "restored"));
    }

    public static void fireProductScaleCreated(@NotNull ProductScale scale) {
        // productScaleId repeats the id that entityBuilder has already stored as entityId.
        save(entityBuilder("productScaleCreated", scale).setAttribute("productScaleId", scale.getId()));
    }

    public static void fireProductScaleUpdated(@NotNull ProductScale scale) {
        save(entityBuilder("productScaleUpdated", scale).setAttribute("productScaleId", scale.getId()));
    }

    public static void fireProductScaleSetDeleted(@NotNull ProductScale scale) {
        save(entityBuilder("productScaleSetDeleted", scale).setAttribute("productScaleId", scale.getId()));
    }

    public static void fireAllergenCreated(@NotNull AllergenGroup allergenGroup) {
        entityEvent("allergenCreated", allergenGroup);
    }

    public static void fireAllergenUpdated(@NotNull AllergenGroup allergenGroup) {
        entityEvent("allergenUpdated", allergenGroup);
    }

    public static void fireAllergenSetDeleted(@NotNull AllergenGroup allergenGroup) {
        // Deleting an allergen uses the plain entity event, so it records only the id and the
        // name.
        entityEvent("allergenSetDeleted", allergenGroup);
    }

    public static void fireItemCategoryCreated(@NotNull ProductItemCategory itemCategory) {
        // Item categories go through itemCategoryEvent instead of entityEvent, so their code is
        // recorded as well as their id and name.
        itemCategoryEvent("productItemCategoryCreated", itemCategory);
    }

    public static void fireItemCategoryUpdated(@NotNull ProductItemCategory itemCategory) {
        itemCategoryEvent("productItemCategoryUpdated", itemCategory);
    }

    public static void fireItemCategorySetDeleted(@NotNull ProductItemCategory itemCategory) {
        itemCategoryEvent("productItemCategorySetDeleted", itemCategory);
    }

    public static void fireDbBackupSettingsChanged() {
        save(new UserEventBuilder("dbBackupSettingsChanged"));
    }

    public static void fireDbBackupNow() {
        save(new UserEventBuilder("dbBackupNow"));
    }

    public static void fireDatabaseBackupRemoved(@NotNull String fileName) {
        // Only the file name is recorded; no user or entity attributes are added here.
        save(new UserEventBuilder("dbBackupRemoved").setAttribute("fileName", fileName));
    }

    public static void fireDbIndexesRebuilt() {
        save(new UserEventBuilder("dbIndexesRebuilt"));
    }

    public static void fireDbRestarted() {
        save(new UserEventBuilder("dbRestarted"));
    }

    public static void fireDbLogCleared() {
        save(new UserEventBuilder("dbLogCleared"));
    }

    public static void fireDbCleared() {
        save(new UserEventBuilder("dbCleared"));
    }

    public static void fireDbEventsCleaned() {
        save(new UserEventBuilder("dbEventsCleaned"));
    }

    public static void fireUserCreated(@NotNull User user) {
        save(userBuilder("userCreated", user));
    }

    public static void fireUserUpdated(@NotNull User user) {
        save(userBuilder("userUpdated", user));
    }

    public static void fireUserDeleted(@NotNull User user, boolean deleted) {
        // Uses the same "deleted" or "restored" action attribute as products and product groups,
        // on top of the userId and userName from userBuilder.
        save(userBuilder("userDeleted", user).setAttribute("action", deleted ? "deleted" : "restored"));
    }

    public static void fireDiscountCardCreated(@NotNull DiscountCard discountCard) {
        entityEvent("discountCardCreated", discountCard);
    }

    public static void fireDiscountCardUpdated(@NotNull DiscountCard discountCard) {
        entityEvent("discountCardUpdated", discountCard);
    }

    public static void fireDiscountCardDeleted(@NotNull DiscountCard discountCard) {
        entityEvent("discountCardDeleted", discountCard);
    }

    /** Saves the event (in the current transaction of the entity manager, if any). */
    public static void fireEvent(@NotNull UserEvent event) {
        // Unlike the other fire methods, this one takes a finished event, so the caller sets its
        // type, user and attributes itself.
        RestoServiceLocator.get(EntityManager.class).runTransacted(event::save);
    }

    /** The staff (users and roles) was imported. */
    public static void fireImportStuff(boolean success) {
        save(new UserEventBuilder("importStuff").setAttribute("success", success));
    }

    /** The menu was imported. */
    public static void fireImportMenu(boolean success) {
        save(new UserEventBuilder("importMenu").setAttribute("success", success));
    }

    /** An import of the type (the event name) ended: its result, comment and file. */
    public static void fireImportEvent(@NotNull String eventName, @Nullable Boolean success, @Nullable String comment,
                                       @Nullable String file) {
        // success, comment and file go to setAttribute even when they are null; the event type is
        // whatever name the caller gives.
        save(new UserEventBuilder(eventName)
                .setAttribute("success", success)
                .setAttribute("comment", comment)
                .setAttribute("file", file));
    }

    /**
     * The operational day of the departments was exported to FinForma: how many days, to which
     * path, by hand or by the schedule, and with what result.
     */
    public static void fireExportToFinForma(@NotNull Date operDay, @NotNull List<DepartmentEntity> departments, int exportedDays,
                                            @Nullable String exportPath, boolean manual, boolean success) {
        // Joins the department names with ", ". The separator is added only when the builder
        // already holds text, so departments A and B give "A, B", and an empty list gives an empty
        // string.
        StringBuilder names = new StringBuilder();
        for (DepartmentEntity department : departments) {
            names.append(names.length() == 0 ? "" : ", ").append(department.getName());
        }
        // The date, count and flags go to setAttribute as they are; turning them into text is left
        // to the builder.
        save(new UserEventBuilder("exportToFinForma")
                .setAttribute("operDay", operDay)
                .setAttribute("departments", names.toString())
                .setAttribute("exportedDays", exportedDays)
                .setAttribute("exportPath", exportPath)
                .setAttribute("manual", manual)
                .setAttribute("success", success));
    }

    @NotNull
    private static UserEventBuilder userBuilder(@NotNull String type, @NotNull User user) {
        // The user's id and name are stored as attributes, not as the event's userId field.
        return new UserEventBuilder(type)
                .setAttribute("userId", user.getId())
                .setAttribute("userName", user.getName());
    }

    private static void roomEvent(@NotNull String type, @Nullable RestaurantSection section) {
        // A null section gives a null room attribute instead of a NullPointerException.
        save(new UserEventBuilder(type).setAttribute("room", section == null ? null : section.getName()));
    }

    private static void itemCategoryEvent(@NotNull String type, @NotNull ProductItemCategory itemCategory) {
        save(new UserEventBuilder(type)
                .setAttribute("productItemCategoryId", itemCategory.getId())
                .setAttribute("productItemCategoryCode", itemCategory.getCode())
                .setAttribute("productItemCategoryName", itemCategory.getName()));
    }

    private static void entityEvent(@NotNull String type, @NotNull PersistedEntity entity) {
        save(entityBuilder(type, entity));
    }

    @NotNull
    private static UserEventBuilder entityBuilder(@NotNull String type, @NotNull PersistedEntity entity) {
        // entityId is set for every entity. entityName is taken only from entities with a
        // localizable name and is null for any other PersistedEntity.
        return new UserEventBuilder(type)
                .setAttribute("entityId", entity.getId())
                .setAttribute("entityName", entity instanceof LocalizableNamePersistedEntity
                        ? ((LocalizableNamePersistedEntity) entity).getName()
                        : null);
    }

    /**
     * Событие сохраняется через менеджер сущностей: в текущей транзакции, если она есть, иначе в
     * отдельной.
     */
    private static void save(@NotNull UserEventBuilder builder) {
        UserEvent event = builder.getEvent();
        // event::save is passed as the action, so the save itself runs inside runTransacted.
        RestoServiceLocator.get(EntityManager.class).runTransacted(event::save);
    }
}
