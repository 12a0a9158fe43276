/*
 * Builds the UOC export for a single-restaurant server. The export object is tagged with the
 * corporation's CRM id, and collection fills it with the current department and with the users,
 * groups, points of sale, sections, cash registers, terminals and delivery terminals changed after
 * a given revision. Delivery terminals are read in their own Hibernate session before the
 * transaction opens; the rest are read inside one EntityManager transaction, where the terminal
 * query depends on the lists set just before it.
 */
package resto.evoservices.uoc;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

import resto.chain.corporation.CorporationService;
import resto.chain.corporation.DepartmentEntity;
import resto.config.Group;
import resto.config.PointOfSale;
import resto.config.RestaurantSection;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.hibernate.HibernateSession;
import resto.delivery.terminal.DeliveryTerminal;
import resto.delivery.terminal.dao.DeliveryTerminalDao;
import resto.devices.CashRegister;
import resto.devices.Terminal;
import resto.evoservices.uoc.dto.CashRegisterUocDto;
import resto.evoservices.uoc.dto.DeliveryTerminalUocDto;
import resto.evoservices.uoc.dto.DepartmentUocDto;
import resto.evoservices.uoc.dto.GroupUocDto;
import resto.evoservices.uoc.dto.PointOfSaleUocDto;
import resto.evoservices.uoc.dto.RestaurantSectionUocDto;
import resto.evoservices.uoc.dto.RmsUocDto;
import resto.evoservices.uoc.dto.TerminalUocDto;
import resto.evoservices.uoc.dto.UserUocDto;
import resto.front.User;
import resto.replication.ServerInstance;

public class RmsBuilder extends BuilderUoc<RmsUocDto> {

    @Override
    @NotNull
    protected RmsUocDto create() {
        String chainCrmId = CorporationService.getRMSCorporatedHierarchy().getCorporation().getCrmId();
        return new RmsUocDto(chainCrmId);
    }

    @Override
    protected void collectEntities(@NotNull RmsUocDto dto, int revision) {
        final DepartmentEntity department = ServerInstance.getCurrent().getCurrentNode().getSingleDepartmentOrNull();
        // The department field is set to null when the current node has no single department.
        final DepartmentUocDto departmentDto = (department == null) ? null : DepartmentUocDto.convert(department);
        // Loaded through a separate HibernateSession.exec call before the transaction starts; the
        // list is only attached to the dto inside it.
        final List<DeliveryTerminalUocDto> deliveryTerminals = getDeliveryTerminals(revision);

        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        em.runTransacted(() -> {
            dto.setDepartment(departmentDto);

            dto.setUsers(list(em, User.class, UserUocDto::convert, revision));
            dto.setGroups(list(em, Group.class, GroupUocDto::convert, revision));
            dto.setPointsOfSale(list(em, PointOfSale.class, PointOfSaleUocDto::convert, revision));
            dto.setRestaurantSections(list(em, RestaurantSection.class, RestaurantSectionUocDto::convert, revision));
            dto.setCashRegisters(list(em, CashRegister.class, CashRegisterUocDto::convert, revision));

            // терминалы выгружаются полностью, если менялись группы, точки продаж, отделения или кассы.
            int terminalRevision = getTerminalRevision(dto, revision);
            // Must stay after the four setters that getTerminalRevision inspects; above them every
            // checked list would still be null, and only changed terminals would be sent.
            dto.setTerminals(list(em, Terminal.class, TerminalUocDto::convert, terminalRevision));

            dto.setOldDeliveryTerminals(deliveryTerminals);
        });
    }

    private static List<DeliveryTerminalUocDto> getDeliveryTerminals(int revision) {
        DeliveryTerminalDao deliveryTerminalDao = RestoServiceLocator.get(DeliveryTerminalDao.class);
        Collection<DeliveryTerminal> deliveryTerminals = HibernateSession.exec(() ->
                deliveryTerminalDao.getAllDeliveryTerminals(revision));
        // Unlike list, this returns an empty list rather than null when the DAO finds no delivery
        // terminals.
        return deliveryTerminals.stream().map(DeliveryTerminalUocDto::convert).collect(Collectors.toList());
    }

    /**
     * The checked lists are null when nothing of that kind changed, because list turns an empty
     * result into null. If all four are null, terminals are filtered by the given revision.
     * Otherwise ROOT_REVISION is used: with revision 50 and one changed group, terminals are
     * filtered by revision > -1 instead of > 50.
     */
    private static int getTerminalRevision(@NotNull RmsUocDto dto, int defaultRevision) {
        return (dto.getGroups() == null
                && dto.getPointsOfSale() == null
                && dto.getRestaurantSections() == null
                && dto.getCashRegisters() == null)
                ? defaultRevision
                : ROOT_REVISION;
    }
}
