/*
 * Holds one replication package and answers the importers' questions about it: the single
 * counteragent connection group, the entities to import, the replicated product and product group
 * fields, and the menu template exchange options. Each method reads the wrapped DTO's task object
 * on demand and falls back to an empty set, null or false when the task object or its exchange
 * options are absent. Two pieces of state are kept across calls. The representative user is
 * created once and then reused. The delete-previous-menu flag is consumed on its first read.
 */
package resto.franchise.importing;

import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Date;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.core.RestoServiceLocator;
import resto.db.Guid;
import resto.franchise.FranchiseReplicationTaskObject;
import resto.franchise.FranchiseUsersProvider;
import resto.franchise.ProductDisabledField;
import resto.franchise.ProductGroupReplicatableField;
import resto.franchise.ProductReplicatableField;
import resto.franchise.dto.CounteragentConnectionGroupDto;
import resto.franchise.dto.ReplicationEntityDto;
import resto.franchise.dto.ReplicationWrapperDto;
import resto.front.User;
import resto.utils.DateUtils;

/**
 * Контекст обновления сущностей, полученных из {@link ReplicationWrapperDto}.
 */
public class FranchiseReplicationEntityUpdateContext implements FranchiseEntityUpdateContext {

    /**
     * The package whose task object and connection groups every getter reads; it is set once in
     * the constructor and never replaced.
     */
    @NotNull
    private final ReplicationWrapperDto replicationWrapperDto;

    /**
     * Lazily filled by getRepresentativeUser, so the user provider is called at most once per
     * context, as long as it returns non-null.
     */
    private User representativeUser;

    public FranchiseReplicationEntityUpdateContext(@NotNull ReplicationWrapperDto replicationWrapperDto) {
        this.replicationWrapperDto = replicationWrapperDto;
    }

    @Override
    public CounteragentConnectionGroupDto getSingleCounteragentConnectionGroup() {
        // Zero groups and two or more groups both fail here, because the supplier and the
        // representative user are derived from exactly one group.
        if (replicationWrapperDto.getCounteragentConnectionGroups().size() != 1) {
            throw RestoException.format("Only one counteragent connection group expected, but %d found: %s.",
                replicationWrapperDto.getCounteragentConnectionGroups().size(), replicationWrapperDto.getCounteragentConnectionGroups());
        }
        return replicationWrapperDto.getCounteragentConnectionGroups().iterator().next();
    }

    @Override
    @Nullable
    public Collection<ReplicationEntityDto> getEntityDtoCollection() {
        return replicationWrapperDto.getData();
    }

    public Set<ProductReplicatableField> getProductFields() {
        // Without a task object a new, empty, mutable set is returned rather than null, so callers
        // can iterate without a null check.
        return replicationWrapperDto.getTaskObject() == null? Sets.newHashSetWithExpectedSize(0) : replicationWrapperDto.getTaskObject().getProductFields();
    }

    public Set<ProductGroupReplicatableField> getProductGroupFields() {
        return replicationWrapperDto.getTaskObject() == null? Sets.newHashSetWithExpectedSize(0) : replicationWrapperDto.getTaskObject().getProductGroupFields();
    }

    @Nullable
    public Set<ProductDisabledField> getProductDisabledFields() {
        // Unlike the two field getters above, this one returns null when there is no task object,
        // so callers must tell "no task" apart from "no disabled fields".
        return replicationWrapperDto.getTaskObject() == null ? null : replicationWrapperDto.getTaskObject().getDisabledFields();
    }

    public User getRepresentativeUser() {
        // The first call goes through getSingleCounteragentConnectionGroup, so it throws unless
        // the package has exactly one connection group.
        if (representativeUser == null) {
            representativeUser = RestoServiceLocator.get(FranchiseUsersProvider.class)
                    .createOrUpdateUser(getSingleCounteragentConnectionGroup());
        }
        return representativeUser;
    }

    public boolean shouldGenerateMenuChangeDocuments() {
        final FranchiseReplicationTaskObject taskObject = replicationWrapperDto.getTaskObject();
        // Missing task object or missing exchange options both mean no menu change documents are
        // generated.
        if (taskObject != null && taskObject.getMenuTemplateExchangeOptions() != null)
            return taskObject.getMenuTemplateExchangeOptions().shouldGenerateMenuChangeDocuments();
        else
            return false;
    }

    public boolean shouldDeletePreviousMenu() {
        final FranchiseReplicationTaskObject taskObject = replicationWrapperDto.getTaskObject();
        if (taskObject != null && taskObject.getMenuTemplateExchangeOptions() != null) {
            final boolean shouldDeletePreviousMenu = taskObject.getMenuTemplateExchangeOptions().shouldDeletePreviousMenu();
            // Clearing the flag on the shared options object makes this a one-shot read: the first
            // call can return true and every later call returns false. When several templates are
            // imported with one context, only the first one requests deletion of the previous
            // menu.
            taskObject.getMenuTemplateExchangeOptions().setDeletePreviousMenu(false);
            return shouldDeletePreviousMenu;

        } else
            return false;
    }

    @Nullable
    public Set<Guid> getDepartments() {
        final FranchiseReplicationTaskObject taskObject = replicationWrapperDto.getTaskObject();
        // Target department UUIDs are converted to Guids, and duplicates collapse in the set. Null
        // means no target list was given, which is different from an empty set.
        if (taskObject != null && taskObject.getMenuTemplateExchangeOptions() != null && taskObject.getMenuTemplateExchangeOptions().getTargetDepartments() != null)
            return taskObject.getMenuTemplateExchangeOptions().getTargetDepartments()
                    .stream()
                    .map(Guid::fromUUID)
                    .collect(Collectors.toSet());
        else
            return null;
    }

    @Nullable
    public Date getStartDate() {
        final FranchiseReplicationTaskObject taskObject = replicationWrapperDto.getTaskObject();
        // Each missing link in the chain (task object, options, start date) yields null, and the
        // importer then falls back to today.
        if (taskObject == null)
            return null;

        if (taskObject.getMenuTemplateExchangeOptions() == null)
            return null;

        if (taskObject.getMenuTemplateExchangeOptions().getStartDate() == null)
            return null;

        // The option's start date is converted to java.util.Date through DateUtils, because the
        // menu service takes Date arguments.
        return DateUtils.toDate(taskObject.getMenuTemplateExchangeOptions().getStartDate());
    }

    @Nullable
    public Date getEndDate() {
        final FranchiseReplicationTaskObject taskObject = replicationWrapperDto.getTaskObject();
        // Same null chain as getStartDate; a null end date leaves the menu change period
        // open-ended.
        if (taskObject == null)
            return null;

        if (taskObject.getMenuTemplateExchangeOptions() == null)
            return null;

        if (taskObject.getMenuTemplateExchangeOptions().getEndDate() == null)
            return null;

        return DateUtils.toDate( taskObject.getMenuTemplateExchangeOptions().getEndDate());
    }
}
