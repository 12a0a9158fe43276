/*
 * Carries one batch of EGAIS reference data between two revision numbers: organizations, products
 * and form A replies, plus an optional cut-off date. The three collections are kept exactly as the
 * caller passed them. The two alcCode maps start empty and are handed out live through the
 * WithEgaisMappings getters; nothing in this class fills them, so any entries come from callers.
 * toString reports counts rather than contents.
 */
package resto.external.egais.model;

import com.google.common.base.MoreObjects;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.DataClass;
import resto.db.Guid;
import resto.external.egais.model.entities.EgaisOrganizationEntity;
import resto.external.egais.model.entities.EgaisProductEntity;
import resto.external.egais.model.entities.EgaisReplyFormA;
import resto.external.egais.service.WithEgaisMappings;
import resto.utils.DateUtils;

@DataClass
public class EgaisEntitiesUpdate implements WithEgaisMappings {

    /**
     * The revision pair bounds the batch; the value -1 for both comes only from the no-arg
     * constructor.
     */
    private final int revisionFrom;
    private final int revisionTo;
    @Nullable
    private final Date dateTo;
    @NotNull
    private final Collection<EgaisOrganizationEntity> organizations;
    @NotNull
    private final Collection<EgaisProductEntity> products;
    @NotNull
    private final Collection<EgaisReplyFormA> replyFormAs;

    /**
     * The maps point in opposite directions: product id to its codes, and code to product ids, so
     * one code may belong to several products. For example, code X under products P1 and P2 gives
     * X -> {P1, P2}, P1 -> {X} and P2 -> {X}. Nothing here keeps the two in step.
     */
    @NotNull
    private final Map<Guid, Set<String>> alcCodeByProduct = new HashMap<>();
    @NotNull
    private final Map<String, Set<Guid>> productByAlcCode = new HashMap<>();

    protected EgaisEntitiesUpdate() {
        revisionFrom = -1;
        revisionTo = -1;
        dateTo = null;
        organizations = null;
        products = null;
        replyFormAs = null;
    }

    public EgaisEntitiesUpdate(int revisionFrom, int revisionTo, @Nullable Date dateTo, @NotNull Collection<EgaisOrganizationEntity> organizations,
            @NotNull Collection<EgaisProductEntity> products, @NotNull Collection<EgaisReplyFormA> replyFormAs) {
        this.revisionFrom = revisionFrom;
        this.revisionTo = revisionTo;
        // dateTo may be null; it goes through DateUtils.copyDate, while the collections are stored
        // as the caller's own objects, so later changes to them show through here.
        this.dateTo = DateUtils.copyDate(dateTo);
        this.organizations = organizations;
        this.products = products;
        this.replyFormAs = replyFormAs;
    }

    public int getRevisionFrom() {
        return revisionFrom;
    }

    public int getRevisionTo() {
        return revisionTo;
    }

    @Nullable
    public Date getDateTo() {
        return dateTo;
    }

    @NotNull
    public Collection<EgaisOrganizationEntity> getOrganizations() {
        return organizations;
    }

    @NotNull
    public Collection<EgaisProductEntity> getProducts() {
        return products;
    }

    @NotNull
    public Collection<EgaisReplyFormA> getReplyFormAs() {
        return replyFormAs;
    }

    @Override
    @NotNull
    public Map<Guid, Set<String>> getAlcCodeByProduct() {
        return alcCodeByProduct;
    }

    @Override
    @NotNull
    public Map<String, Set<Guid>> getProductByAlcCode() {
        return productByAlcCode;
    }

    @Override
    public String toString() {
        // Sizes replace contents, e.g. 3 organizations, 0 products and 1 reply are logged as
        // organizations=3, products=0, replyFormAs=1.
        return MoreObjects.toStringHelper(this)
                .add("revisionFrom", revisionFrom)
                .add("revisionTo", revisionTo)
                .add("dateTo", DateUtils.format(DateUtils.DATE_ISO_FORMAT, dateTo))
                .add("organizations", organizations == null ? null : organizations.size())
                .add("products", products == null ? null : products.size())
                .add("replyFormAs", replyFormAs == null ? null : replyFormAs.size())
                .add("alcCodeByProducts", alcCodeByProduct == null ? null : alcCodeByProduct.size())
                .add("productByAlcCodes", productByAlcCode == null ? null : productByAlcCode.size())
                .toString();
    }
}
