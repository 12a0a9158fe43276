/*
 * Converts announcements in both directions between the internal Announcement entity and
 * ExternalAnnouncement. On import, toInternal finds the target through stored MappingElement
 * records keyed by the external id. When none exists it creates a new announcement and its
 * mapping, then overwrites dates, priority, visibility, departments, roles, users and text from
 * the external object. On export, toExternal copies the same fields back. It takes the
 * announcement's own external id from the supplied keys map and the ids of linked departments,
 * roles and users from the ExportContext. newAnnouncement supplies a fresh entity with a new Guid
 * for both creation paths in toInternal.
 */
package resto.transfer.employees;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.springframework.util.StringUtils;

import resto.chain.corporation.Department;
import resto.chain.corporation.DepartmentEntity;
import resto.core.RestoServiceLocator;
import resto.customization.EditionManager;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.front.Role;
import resto.front.User;
import resto.front.announcements.Announcement;
import resto.replication.ServerInstance;
import resto.transfer.ExportContext;
import resto.transfer.ExportNotFoundBehavior;
import resto.transfer.ImportResolvingStrategy;
import resto.transfer.MappingElement;
import resto.transfer.dao.TransferDao;

public class ExternalAnnouncementAdapter {

    @NotNull
    public static Announcement toInternal(@NotNull ExternalAnnouncement external,
                                          @NotNull ImportResolvingStrategy resolvingStrategy) {
        Announcement announcement = null;
        // Without an external id there is nothing to match against, so every such import produces
        // a new announcement and records no mapping.
        if (StringUtils.hasText(external.getId())) {
            final TransferDao transferDao = RestoServiceLocator.get(TransferDao.class);
            // Loads all mapping elements of this transfer type for the Announcement class and
            // scans them linearly; the first element whose external id matches wins.
            final Collection<MappingElement> elements = transferDao.getMappingElements(
                    resolvingStrategy.getTransferType(),
                    Arrays.asList(Announcement.class.getSimpleName()), null
            );
            final EntityManager em = RestoServiceLocator.get(EntityManager.class);
            for (MappingElement element : elements) {
                if (external.getId().equals(element.getExternalElementId())) {
                    // If em.get returns null for the mapped id, announcement stays null and the
                    // branch below creates a new one plus a second mapping for the same external
                    // id.
                    announcement = em.get(Announcement.class, element.getNativeElementId());
                    break;
                }
            }
            if (announcement == null) {
                announcement = newAnnouncement();

                // The mapping is saved here at once, while the announcement itself is not saved
                // anywhere in this method.
                final MappingElement el = new MappingElement(
                        Guid.next(),
                        resolvingStrategy.getTransferType(),
                        Announcement.class.getSimpleName(),
                        announcement.getId(),
                        external.getId());
                el.save();
            }
        } else {
            announcement = newAnnouncement();
        }

        // The deleted flag is copied on every import, so re-importing an existing announcement can
        // delete or restore it.
        announcement.setDeleted(external.isDeleted());

        announcement.setDateFrom(external.getDateFrom());
        announcement.setDateTo(external.getDateTo());
        announcement.getProperties().setPriority(external.getPriority());
        announcement.getProperties().setVisibleInFront(external.isVisibleInFront());
        announcement.getProperties().setVisibleInOffice(external.isVisibleInOffice());
        Set<DepartmentEntity> newDepartments = Sets.newHashSet();
        if (external.getDepartments() != null) {
            for (String id : external.getDepartments()) {
                newDepartments.add(resolvingStrategy.getEntity(Department.class, id));
            }
        }
        // With no departments given, a non-chain edition falls back to this server's RMS
        // department; in a chain edition the set stays empty.
        if (newDepartments.isEmpty() && !(EditionManager.INSTANCE.current().isChain())) {
            final EntityManager em = RestoServiceLocator.get(EntityManager.class);
            newDepartments.add(em.getSingleton(ServerInstance.class).getRmsDepartment());
        }
        // Departments are always replaced, unlike roles and users below.
        announcement.getProperties().setDepartments(newDepartments);
        // A null roles list keeps the existing roles, whereas an empty list clears them; users
        // follow the same rule.
        if (external.getRoles() != null) {
            Set<Role> roles = Sets.newHashSet();
            for (String id : external.getRoles()) {
                roles.add(resolvingStrategy.getEntity(Role.class, id));
            }
            announcement.getProperties().setRoles(roles);
        }
        if (external.getUsers() != null) {
            Set<User> users = Sets.newHashSet();
            for (String id : external.getUsers()) {
                users.add(resolvingStrategy.getEntity(User.class, id));
            }
            announcement.getProperties().setUsers(users);
        }

        announcement.setTextFormatted(external.getTextFormatted());
        announcement.getProperties().setDateVisible(external.isShowTime());
        return announcement;
    }

    /**
     * @param announcement оповещение
     * @return внешнее оповещение
     */
    @NotNull
    public static ExternalAnnouncement toExternal(
            @NotNull Announcement announcement,
            @NotNull ExportContext mapping,
            @NotNull Map<Guid, String> keys) {
        final ExternalAnnouncement external = new ExternalAnnouncement();

        // An announcement absent from keys gets a null external id, since Map.get returns null for
        // a missing key.
        external.setId(keys.get(announcement.getId()));
        external.setDeleted(announcement.isDeleted());

        external.setDateFrom(announcement.getDateFrom());
        external.setDateTo(announcement.getDateTo());
        external.setPriority(announcement.getProperties().getPriority());
        external.setVisibleInFront(announcement.getProperties().isVisibleInFront());
        external.setVisibleInOffice(announcement.getProperties().isVisibleInOffice());
        final Set<DepartmentEntity> announcementDepartments = announcement.getProperties().getDepartments();
        // A null department set leaves the external departments unset; each key is requested with
        // RETURN_DEFAULT, so the context's default applies to unmapped departments, as it does
        // below for roles and users.
        if (announcementDepartments != null) {
            final List<String> departments = Lists.newArrayList();

            for (DepartmentEntity department : announcementDepartments) {
                departments.add(mapping.getExternalKey(department,
                        ExportNotFoundBehavior.RETURN_DEFAULT));
            }
            external.setDepartments(departments);
        }
        final Set<Role> announcementRoles = announcement.getProperties().getRoles();
        if (announcementRoles != null) {
            final List<String> roles = Lists.newArrayList();
            for (Role role : announcementRoles) {
                roles.add(mapping.getExternalKey(role, ExportNotFoundBehavior.RETURN_DEFAULT));
            }
            external.setRoles(roles);
        }
        final Set<User> announcementUsers = announcement.getProperties().getUsers();
        if (announcementUsers != null) {
            final List<String> users = Lists.newArrayList();
            for (User user : announcementUsers) {
                users.add(mapping.getExternalKey(user, ExportNotFoundBehavior.RETURN_DEFAULT));
            }
            external.setUsers(users);
        }

        external.setTextFormatted(announcement.getTextFormatted());
        external.setShowTime(announcement.getProperties().isDateVisible());

        return external;
    }

    /**
     * Only the id is set; every other property keeps the entity's defaults until toInternal fills
     * it.
     */
    public static Announcement newAnnouncement() {
        final Announcement res = new Announcement();
        res.setId(Guid.next());
        return res;
    }
}
