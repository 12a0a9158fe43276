/*
 * Removes duplicate SupplierInfo records from the raw XML entities before they load. Records are
 * grouped by the text of their supplier, native product, supplier product and container id
 * properties. In each group of more than one, the record with the latest created date is kept and
 * the rest are deleted through the XML DAO. afterLoadEntites does nothing.
 */
package resto.db.upgrade.script.v1_2;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import resto.db.upgrade.OldUpgradeScript;
import resto.db.upgrade.XMLEntity;
import resto.db.upgrade.XMLEntityDao;
import resto.db.upgrade.XMLValue;
import resto.utils.Functions;

public class SupplierInfoDublicatesClean extends OldUpgradeScript {

    @Override
    public void beforeLoadEntites() throws Exception {
        XMLEntityDao dao = getXmlDao();

        List<XMLEntity> supplierInfos = dao.loadAll("SupplierInfo");
        // groups supplier infos by supplier, native product, supplier product and container
        Multimap<Collection<?>, XMLEntity> index = Multimaps.index(supplierInfos, new Function<XMLEntity, Collection<?>>() {
            @Override
            public Collection<?> apply(XMLEntity input) {
                // Lists.newArrayList keeps the nulls returned by tryGetProperty, so a missing
                // property becomes a null key element; two records that both lack it still fall
                // into the same group.
                List<XMLValue> xmlValues = Lists.newArrayList(
                        input.tryGetProperty("supplier"),
                        input.tryGetProperty("nativeProduct"),
                        input.tryGetProperty("supplierProduct"),
                        input.tryGetProperty("containerId")
                );

                // Lists.transform returns a lazy view, but its equals and hashCode follow the list
                // elements, which is what lets Multimaps.index group equal keys.
                return Lists.transform(xmlValues, new Function<XMLValue, Object>() {
                    @Override
                    public Object apply(XMLValue input) {
                        return input != null ? input.getText() : null;
                    }
                });
            }
        });

        for (Collection<?> key : index.keySet()) {
            Collection<XMLEntity> conflictingInfos = index.get(key);

            // Groups holding a single record are left alone.
            if (conflictingInfos.size() > 1) {
                // keeps the most recently created one, deletes the rest
                XMLEntity actual = Functions.max(conflictingInfos, Functions.transformComparator(new Function<XMLEntity, Date>() {
                    @Override
                    public Date apply(XMLEntity input) {
                        XMLValue createdValue = input.tryGetProperty("created");

                        // A record with no created property is dated at comparison time, so it
                        // outranks every record with a past date and is normally the one kept.
                        return createdValue != null ? createdValue.getDateValue() : new Date();
                    }
                }));

                for (XMLEntity conflictingInfo : conflictingInfos) {
                    // Compares by identity, so only the chosen object survives, even if another
                    // record equals it.
                    if (conflictingInfo != actual) {
                        dao.delete(conflictingInfo);
                    }
                }
            }
        }
    }

    @Override
    public void afterLoadEntites() {
    }

    @NotNull
    @Override
    public String getId() {
        return "SupplierInfoDublicatesClean";
    }
}
