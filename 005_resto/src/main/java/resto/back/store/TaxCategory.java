/*
 * Persisted, cached, named tax category holding one VAT rate in percent, such as 18 for 18%. That
 * is the form StoreUtil's helpers take, where 118 with 18 gives VAT 18. The rate starts at zero
 * and changes only through its setter.
 */
package resto.back.store;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlRootElement;

import org.hibernate.validator.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNumber;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;
import resto.franchise.FranchiseReplicatableNamedEntity;

/**
 * Tax category of products: a named VAT rate.
 */
@XmlRootElement
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class TaxCategory extends FranchiseReplicatableNamedEntity {

    /** VAT rate, percent. */
    @Updatable
    @NotNull
    @DefaultNumber(0)
    @org.jetbrains.annotations.NotNull
    private BigDecimal vatPercent = BigDecimal.ZERO;

    /**
     * The field initializer still runs, so a category built this way has a rate of zero, not null.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    protected TaxCategory() {
    }

    public TaxCategory(Guid id, @org.jetbrains.annotations.NotNull String name, @org.jetbrains.annotations.NotNull BigDecimal vatPercent) {
        super(id, name);
        this.vatPercent = vatPercent;
    }

    @org.jetbrains.annotations.NotNull
    public BigDecimal getVatPercent() {
        return vatPercent;
    }

    public void setVatPercent(@org.jetbrains.annotations.NotNull BigDecimal vatPercent) {
        updating();
        this.vatPercent = vatPercent;
        update();
    }
}
