/*
 * Builds iikoBiz response objects from RMS entities read through an EntityManager, and writes one
 * setting back: the iikoCard password for this server's department. Restaurant sections and
 * marketing sources are converted entity by entity into freshly created response objects. The
 * password update reads and changes the single IikoCard51Settings entity inside runTransacted.
 */
package resto.iikonet.rmsSettings;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import resto.chain.corporation.DepartmentEntity;
import resto.db.EntityManager;
import resto.front.card_processing.iikoCard51.IikoCard51DepartmentSettings;
import resto.front.card_processing.iikoCard51.IikoCard51Settings;
import resto.front.marketing.MarketingSource;
import resto.iikonet.orders.MarketingSourceInfo;
import resto.replication.ServerInstance;

public class RmsSettingsService {

    private EntityManager entityManager;

    public RmsSettingsService(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    /**
     * Uses getAll rather than the getAllNotDeletedCopy used for marketing sources, so this method
     * applies no deleted-state filter.
     */
    public RestaurantSectionsResponse getRestaurantSections() {
        Collection<resto.config.RestaurantSection> allSections = entityManager.getAll(resto.config.RestaurantSection.class);

        RestaurantSectionsResponse result = new RestaurantSectionsResponse();

        for (resto.config.RestaurantSection section : allSections) {
            result.getSections().add(convertRestaurantSection(section));
        }

        return result;
    }

    /**
     * The source type is written fully qualified because this package has its own
     * RestaurantSection; the DTO gets the id as a UUID, the name and the revision.
     */
    private static RestaurantSection convertRestaurantSection(resto.config.RestaurantSection source) {
        return new RestaurantSection(source.getId().toUUID(), source.getName(), source.getRevision());
    }

    public MarketingSourcesResponse getMarketingSources() {
        List<MarketingSourceInfo> marketingSourceInfos = Lists.newArrayList();

        for (MarketingSource marketingSource : entityManager.getAllNotDeletedCopy(MarketingSource.class)) {
            marketingSourceInfos.add(new MarketingSourceInfo(marketingSource));
        }

        MarketingSourcesResponse result = new MarketingSourcesResponse();
        // The response list is final and has no setter, so the converted entries are added to it
        // through getMarketingSources().
        result.getMarketingSources().addAll(marketingSourceInfos);

        return result;
    }

    private IikoCard51Settings getIikoCard51Settings() {
        // Iterables.getOnlyElement throws if there is no settings entity or more than one, so the
        // update needs exactly one not-deleted IikoCard51Settings.
        return Iterables.getOnlyElement(entityManager.getAllNotDeletedCopy(IikoCard51Settings.class));
    }

    public void updateIikoCardPassword(String password) {
        // Reading the settings and writing the new password both run inside the one runTransacted
        // call.
        entityManager.runTransacted(() -> {
            IikoCard51Settings iikoCard51Settings = getIikoCard51Settings();
            Map<DepartmentEntity, IikoCard51DepartmentSettings> departmentSpecific =
                    iikoCard51Settings.getDepartmentSpecific();

            if (!departmentSpecific.isEmpty()) {
                // The map is not empty here, but it may still have no entry for this server's
                // department, and then settings is null and nothing is written.
                DepartmentEntity department = ServerInstance.getCurrent().getRmsDepartment();
                IikoCard51DepartmentSettings settings = departmentSpecific.get(department);
                String existingPassword = settings != null ? settings.getPassword() : null;

                // Skips the write when the stored password already equals the new one.
                // Objects.equals treats two nulls as equal, so a null password over a null one
                // also writes nothing.
                if (settings != null && !Objects.equals(existingPassword, password)) {
                    // The setter runs between updating() and update() on the owning settings
                    // entity, not on the department entry alone.
                    iikoCard51Settings.updating();
                    settings.setPassword(password);
                    iikoCard51Settings.update();
                }
            }
        });
    }
}
