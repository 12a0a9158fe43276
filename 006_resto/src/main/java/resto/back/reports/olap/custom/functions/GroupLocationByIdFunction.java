/*
 * Finds the group location whose location id equals the given string. It loads every group
 * location through the entity manager from the service locator and filters them in memory.
 */
package resto.back.reports.olap.custom.functions;

import com.google.common.base.Function;
import com.google.common.base.Objects;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

import resto.config.GroupLocation;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.utils.Functions;

public class GroupLocationByIdFunction implements Function<String, GroupLocation> {

    @Nullable
    @Override
    public GroupLocation apply(String locationId) {
        EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);
        // Objects.equal treats two nulls as equal, so a null id matches a location whose location
        // id is null.
        final Collection<GroupLocation> groupLocations = Functions.filter(
                entityManager.getAll(GroupLocation.class),
                groupLocation -> Objects.equal(groupLocation.getLocationId(), locationId));

        // With several matches, the first one the iterator returns is used; with none, the result
        // is null.
        return groupLocations.isEmpty()
                ? null
                : groupLocations.iterator().next();
    }

}
