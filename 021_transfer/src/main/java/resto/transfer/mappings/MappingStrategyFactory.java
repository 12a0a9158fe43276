/*
 * Resolves mapping identifier classes to their creator entities and builds identifiers from
 * external id strings. getCreatorEntity fills a shared static cache, keyed by identifier class, on
 * its first call and answers later calls from it. create picks a branch by comparing the requested
 * class and hands off to that class's static add method. Both methods raise DisplayableException
 * when a class has no entry or branch, and create also raises it when the chosen add method
 * returns null.
 */
package resto.transfer.mappings;

import com.google.common.collect.Maps;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

import resto.DisplayableException;
import resto.db.Guid;
import resto.db.PersistedEntity;

public class MappingStrategyFactory {

  /**
   * Filled once by getCreatorEntity; whether it is empty is the only sign that registration has
   * not yet run.
   */
  private static Map<Class<? extends MappingIdentifier>, MappingCreatorEntity> cache = Maps.newHashMap();

  @NotNull
  public static MappingCreatorEntity getCreatorEntity(@NotNull Class<? extends MappingIdentifier> cls) {
    // Registration happens on the first lookup, so the map starts empty and later calls skip this
    // block. The 18 classes listed here are more than create handles: UserFIOBIdentifier,
    // ProductMappingElementIdentifier and ProductArticleNameIdentifier have creators but no branch
    // in create, so passing them there reaches its final throw.
    if (cache.isEmpty()) {
      cache.put(UserFIOBIdentifier.class, UserFIOBIdentifier.getCreatorEntity());
      cache.put(UserCodeIdentifier.class, UserCodeIdentifier.getCreatorEntity());
      cache.put(SupplierCodeIdentifier.class, SupplierCodeIdentifier.getCreatorEntity());
      cache.put(ClientCodeIdentifier.class, ClientCodeIdentifier.getCreatorEntity());
      cache.put(ProductMappingElementIdentifier.class, ProductMappingElementIdentifier.getCreatorEntity());
      cache.put(ProductArticleIdentifier.class, ProductArticleIdentifier.getCreatorEntity());
      cache.put(ProductArticleNameIdentifier.class, ProductArticleNameIdentifier.getCreatorEntity());
      cache.put(LocalIdIdentifier.class, LocalIdIdentifier.getCreatorEntity());
      cache.put(EntityMappingElementIdentifier.class, EntityMappingElementIdentifier.getCreatorEntity());
      cache.put(PaymentTypeMappingElementIdentifier.class, PaymentTypeMappingElementIdentifier.getCreatorEntity());
      cache.put(StoreCodeIdentifier.class, StoreCodeIdentifier.getCreatorEntity());
      cache.put(DepartmentCodeIdentifier.class, DepartmentCodeIdentifier.getCreatorEntity());
      cache.put(DiscountCardBySlip.class, DiscountCardBySlip.getCreatorEntity());
      cache.put(GuidIdentifier.class, GuidIdentifier.getCreatorEntity());
      cache.put(EntityNameIdentifier.class, EntityNameIdentifier.getCreatorEntity());
      cache.put(ClientPriceCategoryIdentifier.class, ClientPriceCategoryIdentifier.getCreatorEntity());
      cache.put(AccountingCategoryByCode.class, AccountingCategoryByCode.getCreatorEntity());
      cache.put(OuterEconomicActivityNomenclatureCodeByCodeIdentifier.class,
                OuterEconomicActivityNomenclatureCodeByCodeIdentifier.getCreatorEntity());
    }

    // An unregistered class gives null from the map, which is turned into a DisplayableException
    // naming the class instead of being returned.
    MappingCreatorEntity creator = cache.get(cls);
    if (creator != null) {
      return creator;
    } else {
      throw new DisplayableException("Failed find creator for: " + cls.getName());
    }
  }

  /**
   * @param id - идентификатор внешней сущности.
   */
  @NotNull
  public static MappingIdentifier create(@NotNull Class<? extends PersistedEntity> cls,
                                         @NotNull Class<? extends MappingIdentifier> mapClass,
                                         @NotNull String id) {

    MappingIdentifier identifier;

    // Dispatch uses exact class equality, so a subclass of a listed identifier class falls through
    // to the final throw. The entity class cls reaches only EntityMappingElementIdentifier.add;
    // the other branches use just id. For payment types the id goes through Integer.decode, so
    // "12" gives 12, "0x1F" gives 31 and "010" gives 8, while non-numeric text throws
    // NumberFormatException.
    if (mapClass.equals(EntityMappingElementIdentifier.class))
      identifier = EntityMappingElementIdentifier.add(cls, id);
    else if (mapClass.equals(DepartmentCodeIdentifier.class))
      identifier = DepartmentCodeIdentifier.add(id);
    else if (mapClass.equals(DiscountCardBySlip.class))
      identifier = DiscountCardBySlip.add(id);
    else if (mapClass.equals(UserCodeIdentifier.class))
      identifier = UserCodeIdentifier.add(id);
    else if (mapClass.equals(LocalIdIdentifier.class))
      identifier = LocalIdIdentifier.add(id);
    else if (mapClass.equals(ProductArticleIdentifier.class))
      identifier = ProductArticleIdentifier.add(id);
    else if (mapClass.equals(SupplierCodeIdentifier.class))
      identifier = SupplierCodeIdentifier.add(id);
    else if (mapClass.equals(ClientCodeIdentifier.class))
      identifier = ClientCodeIdentifier.add(id);
    else if (mapClass.equals(PaymentTypeMappingElementIdentifier.class))
      identifier = PaymentTypeMappingElementIdentifier.add(Integer.decode(id));
    else if (mapClass.equals(StoreCodeIdentifier.class))
      identifier = StoreCodeIdentifier.add(id);
    else if (mapClass.equals(GuidIdentifier.class))
      identifier = GuidIdentifier.add(Guid.parseUUID(id));
    else if (mapClass.equals(EntityNameIdentifier.class))
      identifier = EntityNameIdentifier.add(id);
    else if (mapClass.equals(ClientPriceCategoryIdentifier.class))
      identifier = ClientPriceCategoryIdentifier.add(id);
    else if (mapClass.equals(AccountingCategoryByCode.class))
      identifier = AccountingCategoryByCode.add(id);
    else if (mapClass.equals(OuterEconomicActivityNomenclatureCodeByCodeIdentifier.class))
      identifier = OuterEconomicActivityNomenclatureCodeByCodeIdentifier.add(id);
    else
      throw new DisplayableException("Failed find strategy for: " + mapClass.getName());

    // A null here comes from an add method that rejects the id, for example
    // ProductArticleIdentifier.add or OuterEconomicActivityNomenclatureCodeByCodeIdentifier.add
    // given blank text; the message names the id, the strategy class and the entity class.
    if (identifier == null)
      throw new DisplayableException("Id '" + id + "' not valid for strategy: " + mapClass.getName() + ", and class: " + cls);

    return identifier;
  }

}
