/*
 * Selects RMS users and roles from the EntityManager and converts them into iikoBiz DTOs wrapped
 * in response objects. Each query loads every User or Role, filters in memory and runs each match
 * through convertUser, which in turn maps every role with convertToIikoBizRoleDto. The two courier
 * queries share canUserBeDeliveryCourier. The terminal-specific one also needs an open personal
 * session on the given delivery terminal, and it runs inside a read-only Hibernate session. The
 * employee query uses a looser filter of its own.
 */
package resto.iikonet.rmsSettings.organizationUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.hibernate.HibernateSession;
import resto.delivery.terminal.DeliveryTerminal;
import resto.delivery.terminal.dao.DeliveryTerminalDao;
import resto.front.Role;
import resto.front.User;
import resto.front.delivery.terminalWorkload.DeliveryTerminalWorkloadService;
import resto.permissions.Permission;

public class OrganizationUserService {

    @NotNull
    private final EntityManager entityManager;
    @NotNull
    private final DeliveryTerminalDao deliveryTerminalDao;

    public OrganizationUserService(@NotNull EntityManager entityManager,
                                   @NotNull DeliveryTerminalDao deliveryTerminalDao) {
        this.entityManager = entityManager;
        this.deliveryTerminalDao = deliveryTerminalDao;
    }

    @NotNull
    public OrganizationUserResponse getCouriers() {
        OrganizationUserResponse result = new OrganizationUserResponse();

        Collection<User> allUsers = entityManager.getAll(User.class);

        for (User user : allUsers) {
            if (canUserBeDeliveryCourier(user)) {
                result.getUsers().add(convertUser(user));
            }
        }

        return result;
    }

    /**
     * All five checks must hold. For example, an employee with CAN_DELIVERY_COURIER who is deleted
     * is rejected at the first test, and && stops evaluating there.
     */
    public static boolean canUserBeDeliveryCourier(@NotNull User user) {
        return !user.isDeleted() &&
                !user.isSystem() &&
                !user.isPluginUser() &&
                user.isEmployee() &&
                user.hasPermission(Permission.CAN_DELIVERY_COURIER);
    }

    @NotNull
    public OrganizationUserResponse getCouriersActiveOnDeliveryTerminal(@NotNull UUID deliveryTerminalId) {
        // The terminal lookup and the user scan both run inside execReadonly, whose lambda result
        // becomes this method's return value.
        return HibernateSession.execReadonly(() -> {
            // The caller's java.util.UUID is turned into the Guid type that the DAO takes.
            DeliveryTerminal deliveryTerminal = deliveryTerminalDao.getDeliveryTerminalById(Guid.parseUUID(deliveryTerminalId));
            OrganizationUserResponse result = new OrganizationUserResponse();

            Collection<User> allUsers = entityManager.getAll(User.class);

            for (User user : allUsers) {
                // Users pass only if they meet the general courier test and also have a personal
                // session opened on this terminal.
                if (canUserBeDeliveryCourier(user) &&
                        DeliveryTerminalWorkloadService.isPersonalSessionOpened(user, deliveryTerminal)) {
                    result.getUsers().add(convertUser(user));
                }
            }

            return result;
        });
    }

    @NotNull
    public OrganizationRoleResponse getRoles() {
        OrganizationRoleResponse result = new OrganizationRoleResponse();

        Collection<Role> allRoles = entityManager.getAll(Role.class);

        for (Role role : allRoles) {
            result.getRoles().add(convertToIikoBizRoleDto(role));
        }

        return result;
    }

    public OrganizationUserResponse getEmployees() {
        OrganizationUserResponse result = new OrganizationUserResponse();

        Collection<User> allUsers = entityManager.getAll(User.class);
        for (User user : allUsers) {
            // Unlike the courier test, deletion and the courier permission are not checked here,
            // so deleted employees are included and carry their isDeleted flag.
            if (user.isEmployee() &&
                    !user.isSystem() &&
                    !user.isPluginUser()) {
                result.getUsers().add(convertUser(user));
            }
        }

        return result;
    }

    @NotNull
    public static OrganizationUser convertUser(@NotNull User user) {
        Collection<OrganizationRole> roles = new ArrayList<>();

        for (Role role : user.getRoles()) {
            roles.add(convertToIikoBizRoleDto(role));
        }

        Role mainRole = user.getMainRole();
        // A user without a main role gets null here, while the roles list is still built from
        // getRoles().
        OrganizationRole organizationRole = mainRole != null ? convertToIikoBizRoleDto(mainRole) : null;

        // Ids go out as UUIDs, and the deleted flag and revision are copied, so the receiver gets
        // both.
        return new OrganizationUser(user.getId().toUUID(),
                user.getFirstName(),
                user.getMiddleName(),
                user.getLastName(),
                user.getName(),
                user.getPhone(),
                user.getCellPhone(),
                user.getEmail(),
                user.getNote(),
                user.getCode(),
                user.getPin(),
                organizationRole,
                roles,
                user.isDeleted(),
                user.getRevision());
    }

    /**
     * Shared by getRoles and convertUser, so roles have the same shape in both responses; the id
     * is converted with toUUID.
     */
    @NotNull
    private static OrganizationRole convertToIikoBizRoleDto(@NotNull Role rmsRole) {
        return new OrganizationRole(
                rmsRole.getId().toUUID(),
                rmsRole.getName(),
                rmsRole.getCode(),
                rmsRole.getPaymentPerHour(),
                rmsRole.getSteadySalary(),
                rmsRole.getComment(),
                rmsRole.getScheduleType(),
                rmsRole.isDeleted(),
                rmsRole.getRevision());
    }
}
