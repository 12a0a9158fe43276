/*
 * Stores one reply record keyed by aRegId, which a unique table index keeps distinct per row. It
 * holds product data, the original client, supplier document data, bottling, quantity,
 * registration and customs number/date pairs. Structured values are saved as XML through a custom
 * Hibernate type, and every Date setter routes its value through DateUtils.copyDate. Only aRegId
 * and productInfo are required, so the public constructor takes exactly those.
 */
package resto.external.egais.model.entities;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.CachedEntity;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.TableIndex;
import resto.db.TableIndexes;
import resto.db.loaders.CachingHibernateEntityLoader;
import resto.external.egais.model.EgaisConstraint;
import resto.external.egais.model.EgaisConstraints;
import resto.external.egais.model.EgaisOrganizationInfo;
import resto.external.egais.model.EgaisProductInfo;
import resto.utils.DateUtils;

@Entity
@AccessType("field")
@RootCachedEntity(loader = CachingHibernateEntityLoader.class)
@TableIndexes(
        @TableIndex(columnNames = "aRegId", postgresColumnNames = "aRegId", unique = true)
)
public class EgaisReplyFormA extends CachedEntity {

    /**
     * Lookup key; duplicates are rejected by the unique index declared on the class.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private String aRegId;

    /**
     * Serialized to XML through the className/fieldName parameters, so renaming this field or the
     * class requires updating those strings too.
     */
    @Type(
            type = "resto.db.hibernate.type.XMLSerializableType",
            parameters = {
                    @Parameter(name = "className", value = "EgaisReplyFormA"),
                    @Parameter(name = "fieldName", value = "originalClient")
            }
    )
    @Nullable
    private EgaisOrganizationInfo originalClient;

    /**
     * Limited by the NOT_EMPTY_STRING_50 rule, so when set it must be a non-empty string of at
     * most 50 characters.
     */
    @Nullable
    @EgaisConstraint(EgaisConstraints.NOT_EMPTY_STRING_50)
    private String originalDocNumber; //Номер накладной Поставщика

    @Nullable
    private Date originalDocDate; //Дата накладной Поставщика

    /**
     * Required, and stored as XML in the same way as originalClient.
     */
    @NotNull
    @Type(
            type = "resto.db.hibernate.type.XMLSerializableType",
            parameters = {
                    @Parameter(name = "className", value = "EgaisReplyFormA"),
                    @Parameter(name = "fieldName", value = "productInfo")
            }
    )
    @org.jetbrains.annotations.NotNull
    private EgaisProductInfo productInfo;

    @Nullable
    private Date bottlingDate; //Дата розлива

    @Nullable
    private BigDecimal quantity;

    @Nullable
    @EgaisConstraint(EgaisConstraints.NOT_EMPTY_STRING_50)
    private String egaisNumber;

    @Nullable
    private Date egaisDate;

    @Nullable
    @EgaisConstraint(EgaisConstraints.NOT_EMPTY_STRING_50)
    private String gtdNumber;

    @Nullable
    private Date gtdDate;

    /**
     * Null until a caller sets it; nothing in this class assigns it.
     */
    @DefaultNull
    @Nullable
    private Date dateUpdated;


    /**
     * Leaves the two required fields null; only the persistence layer or a subclass can reach this
     * constructor.
     */
    protected EgaisReplyFormA() {
        aRegId = null;
        productInfo = null;
    }

    public EgaisReplyFormA(@org.jetbrains.annotations.NotNull final Guid id,
                           @org.jetbrains.annotations.NotNull final String aRegId,
                           @org.jetbrains.annotations.NotNull final EgaisProductInfo productInfo) {
        super(id);
        this.aRegId = aRegId;
        this.productInfo = productInfo;
    }

    /**
     * Always zero: this record carries its product inline and has no item collection.
     */
    public int getItemsCount() {
        return 0;
    }

    @org.jetbrains.annotations.NotNull
    public String getaRegId() {
        return aRegId;
    }

    public void setaRegId(@org.jetbrains.annotations.NotNull final String aRegId) {
        this.aRegId = aRegId;
    }

    @Nullable
    public EgaisOrganizationInfo getOriginalClient() {
        return originalClient;
    }

    public void setOriginalClient(@Nullable EgaisOrganizationInfo originalClient) {
        this.originalClient = originalClient;
    }

    @Nullable
    public String getOriginalDocNumber() {
        return originalDocNumber;
    }

    public void setOriginalDocNumber(@Nullable String originalDocNumber) {
        this.originalDocNumber = originalDocNumber;
    }

    @Nullable
    public Date getOriginalDocDate() {
        return originalDocDate;
    }

    public void setOriginalDocDate(@Nullable Date originalDocDate) {
        // Goes through DateUtils.copyDate like every other Date setter, whereas the getters return
        // the stored field as is.
        this.originalDocDate = DateUtils.copyDate(originalDocDate);
    }

    @org.jetbrains.annotations.NotNull
    public EgaisProductInfo getProductInfo() {
        return productInfo;
    }

    public void setProductInfo(@org.jetbrains.annotations.NotNull EgaisProductInfo productInfo) {
        this.productInfo = productInfo;
    }

    @Nullable
    public Date getBottlingDate() {
        return bottlingDate;
    }

    public void setBottlingDate(@Nullable Date bottlingDate) {
        this.bottlingDate = DateUtils.copyDate(bottlingDate);
    }

    @Nullable
    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(@Nullable BigDecimal quantity) {
        // Stored without rounding or scale adjustment.
        this.quantity = quantity;
    }

    @Nullable
    public String getEgaisNumber() {
        return egaisNumber;
    }

    public void setEgaisNumber(@Nullable String egaisNumber) {
        this.egaisNumber = egaisNumber;
    }

    @Nullable
    public Date getEgaisDate() {
        return egaisDate;
    }

    public void setEgaisDate(@Nullable Date egaisDate) {
        this.egaisDate = DateUtils.copyDate(egaisDate);
    }

    @Nullable
    public String getGtdNumber() {
        return gtdNumber;
    }

    public void setGtdNumber(@Nullable String gtdNumber) {
        this.gtdNumber = gtdNumber;
    }

    @Nullable
    public Date getGtdDate() {
        return gtdDate;
    }

    public void setGtdDate(@Nullable Date gtdDate) {
        this.gtdDate = DateUtils.copyDate(gtdDate);
    }

    @Nullable
    public Date getDateUpdated() {
        return dateUpdated;
    }

    public void setDateUpdated(@Nullable Date dateUpdated) {
        this.dateUpdated = DateUtils.copyDate(dateUpdated);
    }

    /**
     * Safe on originalClient being null, but it dereferences productInfo directly and relies on
     * that required field being set.
     */
    @Override
    protected String toStringOverride() {
        // For aRegId "A1" with no originalClient this yields the base string followed by
        // {aRegId=A1, originalClientRegId=null, alcCode=…}.
        return String.format("%s {aRegId=%s, originalClientRegId=%s, alcCode=%s}",
                defaultToString(this),
                aRegId,
                originalClient == null ? null : originalClient.getClientRegId(),
                productInfo.getAlcCode()
        );
    }
}
