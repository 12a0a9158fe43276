package resto.front.card_processing.iikoCard51;

import com.google.common.collect.ListMultimap;
import com.google.common.collect.Multimaps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.chain.corporation.DepartmentEntity;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultBool;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;

/**
 * Settings of the connection to the cloud loyalty service of the card payment system 5.1.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class IikoCard51Settings extends PersistedEntity {

    /** The address of the service. */
    @Updatable
    @DefaultNull
    @Nullable
    private String serverUrl;

    @Updatable
    @DefaultBool(false)
    private boolean enabled;

    /** The settings of each department connected to the service. */
    @Updatable
    @DefaultNull
    @Nullable
    private Map<DepartmentEntity, IikoCard51DepartmentSettings> departmentSpecific;

    /** The marketing campaigns of the service, each tied to a payment type. */
    @Updatable
    @DefaultNull
    @Nullable
    private List<IikoCard51MarketingCampaign> marketingCampaigns;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected IikoCard51Settings() {
    }

    /**
     * Sets only the address; the service starts disabled and with no departments or campaigns.
     */
    public IikoCard51Settings(Guid id, @NotNull String serverUrl) {
        super(id);
        this.serverUrl = serverUrl;
    }

    @Nullable
    public String getServerUrl() {
        return serverUrl;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns the stored map itself, created empty on first call, so changes made through it go
     * into this entity.
     */
    public Map<DepartmentEntity, IikoCard51DepartmentSettings> getDepartmentSpecific() {
        if (departmentSpecific == null) {
            departmentSpecific = new HashMap<>();
        }
        return departmentSpecific;
    }

    /**
     * The marketing campaigns by the id of their payment type.
     */
    public ListMultimap<Guid, IikoCard51MarketingCampaign> getMarketingCampaigns() {
        // A new index is built on each call and holds the campaigns in list order; a campaign with
        // a null payment type id makes it throw, since the index takes no null keys.
        return Multimaps.index(marketingCampaigns == null ? new ArrayList<>() : marketingCampaigns,
                IikoCard51MarketingCampaign::getPaymentTypeId);
    }
}
