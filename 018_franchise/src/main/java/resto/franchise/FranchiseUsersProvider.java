/*
 * Finds and maintains system users that stand for franchise connection groups and for the outer
 * entities inside them. Every lookup scans all ConnectionGroup records from the injected
 * EntityManager, matching by connection id or by membership in a group's supplier set.
 * createOrUpdateSupplier and createOrUpdateUser first find or create the group by connection id
 * through the private helper. Each then reuses or creates the representative user, fills it from
 * the DTOs, and saves the user before the group that points to it.
 */
package resto.franchise;

import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.EntityManager;
import resto.db.Guid;
import resto.franchise.dto.CounteragentConnectionGroupDto;
import resto.franchise.dto.JurPersonInfoDto;
import resto.franchise.dto.OuterEntityInfoDto;
import resto.front.SupplierType;
import resto.front.User;
import resto.utils.log4j.RestoLogger;

public class FranchiseUsersProvider {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * The only state; every query and save goes through this manager, so callers control its
     * transaction.
     */
    private EntityManager entityManager;

    public FranchiseUsersProvider(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    /**
     * Находит поставщика, представляющего подразделение в связи.
     *
     * @param connectionId идентификатор связи.
     * @param departmentId идентификатор подразделения.
     * @return поставщик, представляющий связь с подразделением или {@code null},
     * если такого поставщика нет
     */
    @Nullable
    public User getRepresentativeSupplier(
            @NotNull UUID connectionId, @NotNull UUID departmentId) {
        // Converts both UUIDs to Guids and delegates to the Guid overload.
        return getRepresentativeSupplier(Guid.fromUUID(connectionId), Guid.fromUUID(departmentId));
    }

    /**
     * Находит поставщика, представляющего подразделение в связи.
     *
     * @param connectionId идентификатор связи.
     * @param departmentId идентификатор подразделения.
     * @return поставщик, представляющий связь с подразделением или {@code null},
     * если такого поставщика нет
     */
    @Nullable
    public User getRepresentativeSupplier(
            @NotNull Guid connectionId, @NotNull Guid departmentId) {

        // The first supplier of that connection whose represented outer entity id equals
        // departmentId, or null when none matches.
        return getRepresentativeSuppliers(connectionId).stream()
                .filter(s -> departmentId.equals(s.getRepresentedFranchiseOuterEntityId()))
                .findFirst().orElse(null);
    }

    @NotNull
    public List<User> getRepresentativeSuppliers(@NotNull Guid connectionId) {
        // Gathers suppliers from every group with this connection id and skips groups whose
        // supplier set is null; it returns an empty list when nothing matches.
        return entityManager.getAll(ConnectionGroup.class).stream()
                .filter(connectionGroup -> connectionId.equals(connectionGroup.getConnectionId()))
                .map(ConnectionGroup::getRepresentativeSuppliers)
                .filter(Objects::nonNull)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    @Nullable
    public ConnectionGroup getRepresentedConnectionGroup(@NotNull User supplier) {
        // Users not flagged as representing a connection group return null without the scan.
        if (!supplier.isRepresentsFranchiseConnectionGroup()) {
            return null;
        }
        // Membership uses the set's contains, so the first group holding an equal user is
        // returned.
        return entityManager.getAll(ConnectionGroup.class).stream()
                .filter(cg -> cg.getRepresentativeSuppliers() != null &&
                        cg.getRepresentativeSuppliers().contains(supplier))
                .findFirst().orElse(null);
    }

    @NotNull
    public User createOrUpdateSupplier(
            CounteragentConnectionGroupDto counteragentConnectionGroup,
            @NotNull OuterEntityInfoDto outerEntityInfo) {

        final Guid outerEntityGuid = Guid.fromUUID(outerEntityInfo.getId());

        ConnectionGroup connectionGroup = createOrUpdateConnectionGroup(counteragentConnectionGroup);

        // A group without a supplier set is treated as having none, so a new supplier is created.
        Set<User> representativeSuppliers = connectionGroup.getRepresentativeSuppliers() != null
                ? connectionGroup.getRepresentativeSuppliers() : Sets.newHashSet();

        // Reuses the supplier already standing for this outer entity in the group; otherwise a new
        // user with a fresh Guid is created.
        User supplier = representativeSuppliers
                .stream()
                .filter(s -> outerEntityGuid.equals(s.getRepresentedFranchiseOuterEntityId()))
                .findFirst()
                .orElseGet(() -> new User(Guid.next()));

        supplier.setNameLocal(String.format("iikoFranchise: %s (%s)",
                counteragentConnectionGroup.getName(), outerEntityInfo.getName()));
        supplier.setSupplier(true);
        supplier.setSupplierType(SupplierType.SUPPLIER);
        supplier.setUsePriceList(true);
        supplier.setSystem(true);

        supplier.setRepresentsFranchiseConnectionGroup(true);
        supplier.setRepresentedFranchiseOuterEntityId(outerEntityGuid);

        // A null type in the DTO leaves the stored type untouched. An unrecognised string logs a
        // warning and stores null, which clears any earlier type.
        if (outerEntityInfo.getOuterEntityType() != null) {
            FranchiseOuterEntityType outerEntityType = null;
            switch (outerEntityInfo.getOuterEntityType()) {
                case "Store":
                    outerEntityType = FranchiseOuterEntityType.STORE;
                    break;
                case "Department":
                    outerEntityType = FranchiseOuterEntityType.DEPARTMENT;
                    break;
                case "CentralOffice":
                    outerEntityType = FranchiseOuterEntityType.CENTRAL_OFFICE;
                    break;
                case "CentralStore":
                    outerEntityType = FranchiseOuterEntityType.CENTRAL_STORE;
                    break;
                case "Manufacture":
                    outerEntityType = FranchiseOuterEntityType.MANUFACTURE;
                    break;
                default:
                    LOG.warn.format("Unknown outer entity %s type: %s",
                            outerEntityGuid, outerEntityInfo.getOuterEntityType());
            }
            supplier.setRepresentedFranchiseOuterEntityType(outerEntityType);
        }

        // Legal-entity details are copied only when present; without them the supplier keeps its
        // earlier values.
        JurPersonInfoDto jurPersonInfo = outerEntityInfo.getJurPersonInfo();
        if (jurPersonInfo != null) {
            supplier.setCompany(jurPersonInfo.getName());
            supplier.setTaxpayerIdNumber(jurPersonInfo.getInn());
            supplier.setAccountingReasonCode(jurPersonInfo.getKpp());
            supplier.setBusinessClassificationCode(jurPersonInfo.getOkpo());
            supplier.setEconomicActivityClassificationCode(jurPersonInfo.getOkdp());
            supplier.setBank(jurPersonInfo.getBankName());
            supplier.setBik(jurPersonInfo.getBic());
            supplier.setCorrespondentAccount(jurPersonInfo.getCorrespondentAccount());
            supplier.setSettlementAccount(jurPersonInfo.getSettlementAccount());
            supplier.setLegalAddress(jurPersonInfo.getAddress());
            supplier.setPhone(jurPersonInfo.getPhone());
        }

        // The supplier is saved first, then added to the group, and the group is saved so it
        // refers to the stored user.
        entityManager.mergeSaveOrUpdate(supplier);

        connectionGroup.addRepresentativeSupplier(supplier);
        entityManager.mergeSaveOrUpdate(connectionGroup);

        return supplier;
    }

    @NotNull
    public User createOrUpdateUser(CounteragentConnectionGroupDto counteragentConnectionGroup) {
        final ConnectionGroup connectionGroup = createOrUpdateConnectionGroup(counteragentConnectionGroup);
        // Ensures the group has a non-null supplier set, even when only the representative user is
        // being set up.
        if (connectionGroup.getRepresentativeSuppliers() == null) {
            connectionGroup.setRepresentativeSuppliers(Sets.newHashSet());
        }
        // Reuses the group's existing representative user, so repeated calls update one user
        // instead of creating more.
        final User representativeUser = connectionGroup.getRepresentativeUser() != null ?
                connectionGroup.getRepresentativeUser() : new User(Guid.next());
        representativeUser.setNameLocal(String.format("iikoFranchise: %s", counteragentConnectionGroup.getName()));
        representativeUser.setSupplier(false);
        representativeUser.setSystem(true);

        representativeUser.setRepresentsFranchiseConnectionGroup(true);
        entityManager.mergeSaveOrUpdate(representativeUser);
        connectionGroup.setRepresentativeUser(representativeUser);
        entityManager.mergeSaveOrUpdate(connectionGroup);

        return representativeUser;
    }

    /**
     * A linear scan over all groups matches by connection id. A match only has its name changed
     * here, and callers persist it through mergeSaveOrUpdate. A new group gets a fresh Guid, the
     * DTO's connection id and the outer flag, and is saved at once.
     */
    private ConnectionGroup createOrUpdateConnectionGroup(CounteragentConnectionGroupDto counteragentConnectionGroup) {
        Guid connectionId = Guid.fromUUID(counteragentConnectionGroup.getConnectionId());

        // найти связь с таким же connectionId
        // если уже есть - обновить её имя
        // если нет - создать новую
        ConnectionGroup connectionGroup = entityManager.getAll(ConnectionGroup.class).stream()
                .filter(cg -> cg.getConnectionId().equals(connectionId))
                .findFirst().orElse(null);
        if (connectionGroup != null) {
            connectionGroup.setName(counteragentConnectionGroup.getName());
        } else {
            connectionGroup = new ConnectionGroup(Guid.next(), counteragentConnectionGroup.getName());
            connectionGroup.setConnectionId(Guid.fromUUID(counteragentConnectionGroup.getConnectionId()));
            connectionGroup.setOuter(true);
            entityManager.save(connectionGroup);
        }
        return connectionGroup;
    }

}
