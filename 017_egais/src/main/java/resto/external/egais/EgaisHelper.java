/*
 * Static helpers for EGAIS data: turning a container count into a volume from packing flags and
 * capacity, pricing a volume against a minimum retail price, and mapping EGAIS identifiers to
 * local users and departments. Users are matched by INN and KPP through UsersDao, and departments
 * by the fsRarId in their EGAIS connection settings. Document types are read by reflection from
 * the populated JAXB fields of a DocBody. The methods keep no state; the lookups fetch their DAO
 * or entity manager from RestoServiceLocator on every call and return null when no single user or
 * department can be pinned down.
 */
package resto.external.egais;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlElement;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.DisplayableException;
import resto.back.employees.dao.UsersDao;
import resto.chain.corporation.DepartmentEntity;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.external.egais.dto.generated.DocBody;
import resto.external.egais.model.EgaisOrganizationInfo;
import resto.external.egais.model.EgaisProductInfo;
import resto.front.User;
import resto.localization.generated.RestoServerErrors;
import resto.replication.ServerInstance;
import resto.utils.DecimalUtils;
import resto.utils.log4j.RestoLogger;
import resto.utils.reflect.ReflectionUtil;

public class EgaisHelper {
    private static final RestoLogger LOG = RestoLogger.getLogger();
    /**
     * Multiplier applied to the liter total in calcTotalMinimumRetailPrice, so each liter counts
     * as two units of the minimum price.
     */
    private static final BigDecimal HALF_LITERS_IN_LITER = new BigDecimal("2");

    /**
     * A null quantity yields null; otherwise the quantity is multiplied by a factor chosen from
     * the document's packing flag when given, else the product's. Example: 4 containers of a
     * packed product with capacity 0.5 give 2, while an unpacked one gives 40, ten being the bulk
     * factor.
     */
    @Contract("null, _, _ -> null; !null, _, _ -> !null")
    public static @Nullable BigDecimal calcAmountInPrimaryUnit(
            @Nullable final BigDecimal quantityContainer,
            @NotNull final EgaisProductInfo egaisProductInfo,
            @Nullable final Boolean documentIsPacked) {
        final Boolean itemIsPacked = egaisProductInfo.getPacked();
        // Если не знаем количество - результата нет
        if (quantityContainer == null) {
            return null;
        }
        // Признак фасовки задан документом
        if (documentIsPacked != null) {
            final BigDecimal capacity = egaisProductInfo.getCapacity();
            // Packed document: capacity is the factor, but a missing or zero capacity falls back
            // to 10, so 3 containers give 30.
            if (documentIsPacked) {
                // документ фасованный, но емкость не указана - умножаем на 10
                return DecimalUtils.isNullOrZero(capacity)
                        ? DecimalUtils.DEFAULT_DECIMAL_STRATEGY.multiply(quantityContainer, BigDecimal.TEN)
                        : DecimalUtils.DEFAULT_DECIMAL_STRATEGY.multiply(quantityContainer, capacity);
            } else {
                // Емкость, отличную от 0 и 1, берем как есть,
                // иначе считаем товар разливным
                if (DecimalUtils.isNullOrZero(capacity) || DecimalUtils.areEqual(capacity, BigDecimal.ONE)) {
                    // Capacity 1 counts as bulk too: 5 containers give 50, whereas capacity 0.75
                    // on the next branch gives 3.75.
                    return DecimalUtils.DEFAULT_DECIMAL_STRATEGY.multiply(quantityContainer, BigDecimal.TEN);
                } else {
                    return DecimalUtils.DEFAULT_DECIMAL_STRATEGY.multiply(quantityContainer, capacity);
                }
            }
        } else {
            // Признак фасовки берем из информации о продукте
            final EgaisOrganizationInfo egaisOrganizationInfo = egaisProductInfo.getProducerOrImporter();
            // With neither flag the unit type is unknown, so a displayable error is thrown naming
            // the alcohol code, the product and, when known, the producer or importer.
            if (itemIsPacked == null) {
                throw DisplayableException.message(RestoServerErrors.EgaisProductUnitTypeCapacityError,
                        egaisProductInfo.getAlcCode(),
                        egaisProductInfo.getFullName(),
                        egaisOrganizationInfo == null ? null : egaisOrganizationInfo.getClientRegId(),
                        egaisOrganizationInfo == null ? null : egaisOrganizationInfo.getFullName()
                ).format("Cannot determine UnitType of product %s '%s'", egaisProductInfo.getAlcCode(), egaisProductInfo.getFullName());
            } else if (egaisProductInfo.isReallyPacked()) {
                // Only a null capacity is rejected here; unlike the document-flag branch there is
                // no fallback to 10 for a packed product.
                if (egaisProductInfo.getCapacity() == null) {
                    throw DisplayableException.message(RestoServerErrors.EgaisProductUnitTypeCapacityError,
                            egaisProductInfo.getAlcCode(),
                            egaisProductInfo.getFullName(),
                            egaisOrganizationInfo == null ? null : egaisOrganizationInfo.getClientRegId(),
                            egaisOrganizationInfo == null ? null : egaisOrganizationInfo.getFullName()
                    ).format("Cannot determine capacity of packed product %s '%s'", egaisProductInfo.getAlcCode(), egaisProductInfo.getFullName());
                }
                final BigDecimal capacity = egaisProductInfo.getCapacity();
                return DecimalUtils.DEFAULT_DECIMAL_STRATEGY.multiply(quantityContainer, capacity);
            } else {
                return DecimalUtils.DEFAULT_DECIMAL_STRATEGY.multiply(quantityContainer, BigDecimal.TEN);
            }
        }
    }

    @NotNull
    public static BigDecimal calcTotalMinimumRetailPrice(
            @Nullable final BigDecimal totalLiters,
            @Nullable final BigDecimal minimumRetailPrice
    ) {
        // Both inputs pass through guardNulls first. The liters are doubled exactly, and the money
        // strategy applies only to the final multiplication: 1.5 liters at 100 gives 1.5 × 2 × 100
        // = 300.
        return DecimalUtils.MATH_MONEY_STRATEGY.multiply(DecimalUtils.guardNulls(totalLiters).multiply(HALF_LITERS_IN_LITER), DecimalUtils.guardNulls(minimumRetailPrice));
    }

    /**
     * Метод определения пользователей по ИНН и КПП контрагента
     *
     * @param organizationInfo - информация об организации, на которую ищем пользователя по ИНН и КПП
     * @return найденный единственный пользователь или null
     */
    @Nullable
    public static User tryResolveUser(@NotNull EgaisOrganizationInfo organizationInfo) {
        String innOrFl = organizationInfo.getInn();
        // Without an INN there is nothing to search by; the KPP, by contrast, may be null and goes
        // to the search as is.
        if (innOrFl == null) {
            return null;
        }

        String kpp = organizationInfo.getKpp();
        UsersDao usersDao = RestoServiceLocator.get(UsersDao.class);
        Set<User> users = usersDao.searchByInnAndKpp(innOrFl, kpp);

        // Zero matches are logged only at debug level, and several matches are logged as a warning
        // listing the candidates; in both cases no user is linked.
        if (users.isEmpty()) {
            if (LOG.isDebugEnabled()) {
                LOG.debug(String.format("Unable to link user by inn=%s and kpp=%s: no such users", innOrFl, kpp));
            }
            return null;
        }

        if (users.size() > 1) {
            LOG.warn.format("Unable to link user by inn=%s and kpp=%s: too many users found: %s", innOrFl, kpp, users);
            return null;
        }

        return users.iterator().next();
    }

    @NotNull
    public static Collection<DepartmentEntity> tryResolveDepartmentsByFsRarId(@NotNull String fsRarId) {
        EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);

        // Keeps non-deleted departments with EGAIS settings whose RMS-managed flag is the opposite
        // of the chain-server flag and which own a connection with this fsRarId. On a chain server
        // only connections that are not RMS-managed match; on other servers only RMS-managed ones
        // do.
        List<DepartmentEntity> departments = entityManager.getAllNotDeletedCopy(DepartmentEntity.class)
                .stream()
                //оставляем подразделения, где есть настройки подключения к ЕГАИС
                .filter(it -> it.getEgaisConnectionsSettings() != null)
                //выбираем подразделения, где признак управления подключением сходится с типом сервера
                .filter(it -> it.getEgaisConnectionsSettings().isRmsManagedConnection() != ServerInstance.isChain())
                .filter(it -> it.getEgaisConnectionsSettings().getConnections().stream().anyMatch(conn -> Objects.equals(conn.getFsRarId(), fsRarId)))
                .collect(Collectors.toList());

        if (departments.isEmpty()) {
            LOG.warn.format("No departments found for fsRarId %s", fsRarId);
            // Callers get an empty list, never null; several departments come back when more than
            // one shares the fsRarId.
            return new ArrayList<>();
        }

        return departments;
    }

    @Nullable
    public static DepartmentEntity tryResolveSingleDepartment(@NotNull String fsRarId) {
        Collection<DepartmentEntity> departments = tryResolveDepartmentsByFsRarId(fsRarId);
        // Null both when nothing matches and when the fsRarId is shared by several departments.
        return departments.size() == 1 ? departments.iterator().next() : null;
    }


    /**
     * Метод определения типов документов, полученных от ЕГАИС.
     *
     * @param docBody тэг документа ЕГАИС, в котором содержится информация о типе документа
     * @return коллекция типов документов, из которых состоит полученный документ
     */
    @NotNull
    public static Collection<String> parseDocTypes(DocBody docBody) {
        // Every field of the DocBody is read reflectively, and only those holding a value are
        // kept. Their XmlElement names are returned, and set fields without the annotation are
        // dropped, so a body with two populated annotated elements yields two type names.
        return ReflectionUtil.getFields(docBody)
                .stream()
                //Фильтруем список полей, оставляем только те, где есть значение
                .filter(field -> ReflectionUtil.getFieldByReflection(docBody, field.getName()) != null)
                //Берем имена из аннотации XmlElement у полей, где она есть
                .map(field -> field.getAnnotation(XmlElement.class))
                .filter(Objects::nonNull)
                .map(XmlElement::name)
                .collect(Collectors.toList());
    }
}
