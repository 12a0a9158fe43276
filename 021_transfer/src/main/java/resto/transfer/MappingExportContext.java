/*
 * Resolves internal entities to external keys during an export, using mapping rows loaded once
 * into a map keyed by native Guid. The constructor derives the transfer type and conception from
 * the client info and loads rows for that conception together with the general ones. For the
 * end-of-day menu client it also generates any missing keys at once. getExternalKey answers from
 * the map and, depending on client type and the requested ExportNotFoundBehavior, returns null, a
 * local id, a newly generated key or an exception. Key generation puts each new row into the same
 * map before saving it, so later lookups in this context see the row without reloading.
 */
package resto.transfer;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.DisplayableException;
import resto.back.sales.CloseSessionEvent;
import resto.back.store.Product;
import resto.back.store.ProductGroup;
import resto.back.store.ProductTreeEntity;
import resto.config.Conception;
import resto.config.CookingPlaceType;
import resto.core.RestoServiceLocator;
import resto.customization.EditionManager;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.front.order.RemovalType;
import resto.front.order.discount.DiscountType;
import resto.front.payment.PaymentType;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;
import resto.transfer.dao.TransferDao;
import resto.transfer.menu.ExternalMenu;
import resto.utils.Exceptions;
import resto.utils.log4j.RestoLogger;

public class MappingExportContext extends EntityExportContext {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    // Элементы маппинга для связей нативных и внешних сущностей
    private final Map<Guid, MappingElement> mappingElements = Maps.newHashMap();

    /**
     * Starts as the client type and is replaced by the R_KEEPER_TRANSFER_TYPE name for every
     * client type beginning with it, so several client variants share one set of rows.
     */
    private String transferType;
    /**
     * Kept exactly as given, unlike transferType, because getExternalKey and exportWriteoffOrders
     * branch on the exact client variant.
     */
    private final String clientType;

    // Условие по которому создан контекст. Должно быть либо null, либо одно конкретное (см. MappingElement)
    private Conception conception;

    /**
     * Order matters here: transferType and conception must be settled before rows are loaded, and
     * the map must be filled before generateKeysForIncludedMenuItems runs, because that method
     * skips entities already present.
     */
    public MappingExportContext(ClientInfo clientInfo) {
        super(ExternalMenu.getIikoNetPaymentType());
        this.clientType = clientInfo.getClientType();
        transferType = clientInfo.getClientType();
        conception = MappingConst.findConceptionByCode(clientInfo.getConceptionCode());

        // Example: a client type that begins with the R_KEEPER_TRANSFER_TYPE name gets that name
        // as its transfer type; with no conception code and a non-chain edition, it also gets the
        // conception from getConceptionForRMS.
        if (clientInfo.getClientType().startsWith(MappingConst.R_KEEPER_TRANSFER_TYPE.getName())) {
            transferType = MappingConst.R_KEEPER_TRANSFER_TYPE.getName();
            // для всего r_Keeper используется один тип
            if (conception == null && !EditionManager.INSTANCE.current().isChain()) {
                conception = MappingConst.getConceptionForRMS();
            }
        }
        // Stops the export early instead of loading rows under an empty transfer type.
        if (transferType == null || transferType.isEmpty()) {
            throw new DisplayableException("Empty transferType for client: " + clientInfo.toString());
        }

        LOG.info("MappingExportContext with transferType=" + transferType + ", clientType=" + clientType);

        // Rows arrive sorted with general ones first, so when a general row and a
        // conception-specific row share a native id, the specific row is put later and wins.
        for(MappingElement element : loadMappingElementForConception(transferType, conception)) {
            mappingElements.put(element.getNativeElementId(), element);
        }

        // Перед выгрузкой меню на конец дня сразу генерируем недостающие ключи.
        if (MappingConst.R_KEEPER_EXPORT_END_DAY_MENU_CLIENT.getName().equals(clientInfo.getClientType())) {
            if(LOG.isInfoEnabled()) {
                LOG.info("Check external keys befor export menu for End day");
            }
            // Passing null generates keys only for the current department's products and whatever
            // addEntityToPriceList collects for them.
            generateKeysForIncludedMenuItems(null);
        }
    }

    @Override
    public boolean isRKeeper() {
        return isRKeeper(clientType);
    }

    /**
     * Matches on a prefix, so every client variant whose type begins with the
     * R_KEEPER_TRANSFER_TYPE name counts; null gives false.
     */
    public static boolean isRKeeper(@Nullable String clientType) {
        return (clientType != null && clientType.startsWith(MappingConst.R_KEEPER_TRANSFER_TYPE.getName()));
    }

    /**
     * Queries with a set holding the given conception and null, so general rows are always
     * requested; when the conception is null, the set shrinks to the single null.
     */
    public static List<MappingElement> loadMappingElementForConception(@NotNull String transferType, @Nullable Conception conception) {
        // Загружаем все из базы с учетом условий
        List<MappingElement> elements = Lists.newArrayList(RestoServiceLocator.get(TransferDao.class)
                .getMappingElements(transferType, null, Sets.newHashSet(conception, null)));

        if (elements.isEmpty()) {
            return elements;
        }

        // Нужно отсортировать так, чтобы в начале общий (без конкретной концепции), потом уже остальные (например, для конкретной концепции)
        Collections.sort(elements, (e1, e2) -> {
            if (e1.getConception() == null) return e2.getConception() == null ? 0 : -1;
            if (e2.getConception() == null) return 1;
            return e1.getConception().getId().compareTo(e2.getConception().getId());
        });

        return elements;
    }

    @Override
    public String getExternalKey(PersistedEntity entity) {
        return getExternalKey(entity, null);
    }

    /**
     * Checks run in a fixed order: the null skip for end-of-day clients, then the stored key,
     * chain-root groups, the keys-only menu client, and finally the fallback chosen by behavior.
     */
    @Override
    public String getExternalKey(@Nullable PersistedEntity entity, @Nullable ExportNotFoundBehavior behavior) {
        // Нуллы пропускаем при выгрузке конца дня
        if(entity == null && (MappingConst.R_KEEPER_EXPORT_END_DAY_CLIENT.getName().equals(clientType)
                || MappingConst.R_KEEPER_EXPORT_END_DAY_MENU_CLIENT.getName().equals(clientType))) {
            return null;
        }

        // Вернем то что найдено
        MappingElement el = mappingElements.get(entity.getId());
        if (el != null) {
            return el.getExternalElementId();
        }

        // Запретим группы уровня сети.
        if(entity instanceof ProductGroup && ((ProductGroup)entity).isChainRoot()) {
            return null;
        }

        // При выгрузке меню с ключами элементы меню без ключа пропускаем
        if(MappingConst.R_KEEPER_EXPORT_MENU_WITH_KEYS_CLIENT.getName().equals(clientType) && entity instanceof ProductTreeEntity) {
            return null;
        }

        // When no behavior is given, the end-of-day client decides by entity kind, and every other
        // client treats a missing key as an error.
        if(behavior == null) {
            if (MappingConst.R_KEEPER_EXPORT_END_DAY_CLIENT.getName().equals(clientType)) {
                // Example: a cooking place type with local id 3 exports as "3" without any stored
                // row.
                if (entity instanceof CookingPlaceType) {
                    // Номер принтера, генерится при нарезке
                    return String.valueOf(entity.getLocalId());
                } else if (entity instanceof PaymentType || entity instanceof RemovalType || entity instanceof DiscountType) {
                    // Payment, removal and discount types get no key on the fly, so a missing row
                    // ends the export with a displayable error.
                    behavior = ExportNotFoundBehavior.THROW_EXCEPTION;
                } else if (entity instanceof ProductTreeEntity) {
                    // Если ключ не найден, значит элемент новый.
                    LOG.info("Не найден ключ для элемента: " + entity);
                    // Сгенерируем ключи по всему меню еще раз, включая этот элемент.
                    generateKeysForIncludedMenuItems(entity);

                    el = mappingElements.get(entity.getId());
                    if (el != null) {
                        return el.getExternalElementId();
                    } else {
                        LOG.error.format("Не найден код после генерации кодов!");
                    }
                }
                else {
                    // Any other entity kind without a row is exported as null.
                    return null;
                }
            } else {
                behavior = ExportNotFoundBehavior.THROW_EXCEPTION;
            }
        }

        switch (behavior) {
            case THROW_EXCEPTION:
                throw new DisplayableException(String.format(LocalizationUtil.getMessage(RestoServerErrors.NotFoundKeyForItem), entity));
            case RETURN_NULL:
                return null;
            case RETURN_DEFAULT:
                // RETURN_DEFAULT falls back to the entity's local id as text.
                return String.valueOf(entity.getLocalId());
            default:
                throw Exceptions.illegalArgument("Wrong behaviour was specified!");
        }
    }

    /**
     * Reports no existing key for every class and key passed in.
     */
    @Override
    public <T extends PersistedEntity> boolean existExternalKey(Class<T> cls, String externalKey){
        return false;
    }


    @Override
    public String getMappingDescription(PersistedEntity entity) {
        MappingElement el = mappingElements.get(entity.getId());
        if (el != null) {
            return MappingConst.convertToString(el);
        } else {
            return null;
        }
    }

    @Override
    public String getMappingExternalType(PersistedEntity entity) {
        MappingElement el = mappingElements.get(entity.getId());
        return el == null ? null : el.getElementType();
    }

    /**
     * Write-off orders are left out only for the end-of-day client.
     */
    @Override
    public boolean exportWriteoffOrders() {
        return !MappingConst.R_KEEPER_EXPORT_END_DAY_CLIENT.getName().equals(clientType);
    }

    /**
     *
     * Сгенерировать для внутреннего меню
     * @param extraEntity - чтобы сгенерить для товаров дополнительную сущность если нет ключа
     */
    private void generateKeysForIncludedMenuItems(@Nullable PersistedEntity extraEntity) {
        Set<PersistedEntity> entities = Sets.newHashSet();
        if(extraEntity != null) {
            if (extraEntity instanceof Product) {
                ExternalMenu.addEntityToPriceList((Product) extraEntity, entities, true, null);
            } else {
                entities.add(extraEntity);
            }
        }
        // Внешние коды выгружаем только для вложенного меню...
        for (Product product : ExternalMenu.getProductsOfCurrentDepartment()) {
            if(LOG.isInfoEnabled()) {
                // Used only for logging; the product is expanded below whether or not it already
                // has a key.
                if (!mappingElements.containsKey(product.getId())) {
                    LOG.info("Found product not have external key: " + product);
                }
            }
            ExternalMenu.addEntityToPriceList(product, entities, true, null);
        }

        List<MappingElement> newExportMappings = Lists.newArrayList();
        // Создаем ключи для сущностей без маппинга
        newExportMappings.addAll(MappingExportContext.createNewMappingElements(entities, mappingElements, conception));

        // Saving all new rows in one transaction means the keys chosen together are stored
        // together; the in-memory map already holds them either way.
        if (!newExportMappings.isEmpty()) {
            // Сохраним новые элементы в одной транзакции
            RestoServiceLocator.get(EntityManager.class).runTransacted(() -> {
                for (MappingElement element : newExportMappings) {
                    element.mergeSaveOrUpdate();
                }
            });
        }
    }

    /**
     *
     * Создание новых ключей выгрузки
     *
     * @param entitiesToCreate объекты, для которых создается ключ
     * @param mappingElements текущие соответствия
     * @param conception - условие создания
     */
    public static Collection<MappingElement> createNewMappingElements(@NotNull Collection<PersistedEntity> entitiesToCreate,
                                                                     @NotNull Map<Guid, MappingElement> mappingElements, @Nullable Conception conception) {
        List<MappingElement> newExportMappings = Lists.newArrayList();

        // Кеш по таблицам существующих ключей, с целью не считать их каждый раз.
        Map<String, Set<String>> mappingsHashMap = Maps.newHashMap();
        // Entities already in mappingElements are skipped; because each new row is also put into
        // that map, an entity that appears twice in the input gets only one key.
        for (PersistedEntity entityToCreate : entitiesToCreate) {
            if(mappingElements.containsKey(entityToCreate.getId())) {
                continue;
            }
            MappingElement newElement = createNewMappingElement(entityToCreate, mappingsHashMap, mappingElements);
            // The conception is applied to each new row here, because createNewMappingElement
            // builds rows without one.
            newElement.setConception(conception);
            newExportMappings.add(newElement);
        }
        return newExportMappings;
    }


    /**
     *
     * Создание нового ключа выгрузки при отсутствии.
     *
     * @param entityToCreate объект, для которого создается ключ
     * @param mappingsHashMap Кеш по таблицам существующих ключей
     * @param mappingElements текущие соответствия
     */
    private static MappingElement createNewMappingElement(@NotNull PersistedEntity entityToCreate,
                                                          @NotNull Map<String, Set<String>> mappingsHashMap, @NotNull Map<Guid, MappingElement> mappingElements) {
        // Element types that share this entity's external table; their existing keys form one
        // pool, so no two of them receive the same number.
        List<String> externalTypes = MappingConst.getExternalTypesInTable(entityToCreate, MappingConst.R_KEEPER_TRANSFER_TYPE.getName());
        String tableName = MappingConst.getRKeeperTableName(entityToCreate);

        // The per-table set is built from the map once per call to createNewMappingElements and
        // then extended in place, so later entities in the same batch and table see the keys taken
        // earlier.
        Set<String> mappingHash = mappingsHashMap.get(tableName);
        if(mappingHash == null) {
            mappingHash = Sets.newHashSet();
            mappingsHashMap.put(tableName, mappingHash);

            for(Map.Entry<Guid, MappingElement> element : mappingElements.entrySet()) {
                if(externalTypes.contains(element.getValue().getElementType())) {
                    mappingHash.add(element.getValue().getExternalElementId());
                }
            }
        }

        String externalId = findNextExternalKey(entityToCreate, mappingHash);
        if(LOG.isInfoEnabled()) {
            LOG.info("Create new externalCode " + externalId + " for entity: " + entityToCreate);
        }
        // Reserving the key right away keeps the next entity of the same table from choosing it.
        mappingHash.add(externalId);

        String externalTypeName = MappingConst.getTypeName(entityToCreate, MappingConst.R_KEEPER_TRANSFER_TYPE.getName());
        MappingElement newElement = new MappingElement(Guid.next(), MappingConst.R_KEEPER_TRANSFER_TYPE.getName(), externalTypeName,
                entityToCreate.getId(), externalId);
        // Registering the row in the shared map lets the caller's lookups and later entries in the
        // batch find it before it is saved.
        mappingElements.put(entityToCreate.getId(), newElement);
        return newElement;
    }

    /**
     *
     * Поиск нового ключа для таблиц правил.
     *
     * @param entity объект, для которого создается новый ключ
     * @param hashIds - набор существующих ключей, в которых нужно найти недостающие.
     */
    private static String findNextExternalKey(PersistedEntity entity, Set<String> hashIds) {
        // 2^13=8192 -1.
        if(MappingConst.isEntityIsModifier(entity)) {
            // Для групп ключи ищутся снизу вверх до 65535, для остальных - сверху вниз от 8191
            if(entity instanceof ProductGroup) {
                // Modifier groups take the lowest free number counting up from 1; example: with
                // {1, 2, 4} taken, the result is "3".
                for(int i=1; i < 65535; ++i) {
                    if(!hashIds.contains(String.valueOf(i))) {
                        return String.valueOf(i);
                    }
                }
            } else {
                // Other modifiers take the highest free number counting down from 8191; example:
                // with {8191, 8190} taken, the result is "8189".
                for(int i=8191; i > 0; --i) {
                    if(!hashIds.contains(String.valueOf(i))) {
                        return String.valueOf(i);
                    }
                }
            }
        } else {
            int maxValue = (1 << 16) - 1; // 65535
            // All other entities take the lowest free number from 255 up to 65534; example: with
            // {255, 256} taken, the result is "257".
            for(int i=255; i < maxValue; ++i) {
                if(!hashIds.contains(String.valueOf(i))) {
                    return String.valueOf(i);
                }
            }
        }
        // Reached only when every number in the chosen range is already taken.
        LOG.error.format("Failed set external key to entity: %s", entity);
        throw new DisplayableException("Failed set external key to entity: " + entity);
    }

    /**
     * Создание ключа для закрытых смен
     */
    private static void createExternalSessionNumber(Map<Guid, MappingElement> elements, List<MappingElement> newExportMappings,
                                                    CloseSessionEvent event, int number, ClientInfo clientInfo, Map<Guid, Integer> result) {
        // A session that already has a row is left out of both result and newExportMappings;
        // otherwise the number is recorded and a CloseSessionEvent row is built under the exact
        // client type with no conception, and it is not saved here.
        MappingElement element = elements.get(event.getSessionId());
        if (element != null) {
            return;
        }
        result.put(event.getSessionId(), number);
        element = new MappingElement(Guid.next(), clientInfo.getClientType(), "CloseSessionEvent", event.getSessionId(), String.valueOf(number));
        newExportMappings.add(element);
    }

    /**
     * Null means the rows this context creates are general and apply to no single conception.
     */
    @Override
    @Nullable
    public Conception getConception() {
        return conception;
    }
}
