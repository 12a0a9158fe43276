/*
 * Holds the marketing source entries returned for the marketingSources command; the list starts
 * empty and is filled through its getter.
 */
package resto.iikonet.rmsSettings;

import com.google.common.collect.Lists;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import resto.iikonet.orders.MarketingSourceInfo;

public class MarketingSourcesResponse {

    @NotNull
    private final List<MarketingSourceInfo> marketingSources = Lists.newArrayList();

    @NotNull
    public List<MarketingSourceInfo> getMarketingSources() {
        return marketingSources;
    }
}
