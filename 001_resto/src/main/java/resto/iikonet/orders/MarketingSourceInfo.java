/*
 * Copies a MarketingSource's id, name, revision and attached source names into final fields.
 */
package resto.iikonet.orders;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.UUID;

import resto.front.marketing.MarketingSource;

public class MarketingSourceInfo {
    private final UUID id;
    private final String name;
    /**
     * Created empty and filled by addAll, so it is a separate list from the source's. A null
     * source list would throw in the constructor.
     */
    private final List<String> attachedSources = Lists.newArrayList();
    private final int externalRevision;

    public MarketingSourceInfo(final MarketingSource marketingSource) {
        id = marketingSource.getId().toUUID();
        name = marketingSource.getName();
        attachedSources.addAll(marketingSource.getAttachedSources());
        externalRevision = marketingSource.getRevision();
    }
}
