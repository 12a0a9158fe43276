/*
 * Wraps a list of SurveyItemInfo entries, copying the given collection into its own list at
 * construction.
 */
package resto.iikonet.survey;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;

public class SurveyItemsInfo {
    private final List<SurveyItemInfo> items = Lists.newArrayList();

    public SurveyItemsInfo(Collection<SurveyItemInfo> items) {
        this.items.addAll(items);
    }
}
