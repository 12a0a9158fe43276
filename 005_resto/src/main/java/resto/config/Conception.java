package resto.config;

import resto.back.store.ProductGroup;
import java.util.List;
import java.util.ArrayList;
import com.google.common.base.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;
import resto.localization.LocalizedMessages;

/**
 * Concept of a restaurant (a brand or format) that sales, postings and budgets are split by. The
 * predefined "no concept" entry stands for postings without one.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class Conception extends LocalizableNamePersistedEntity {

    /**
     * Yields null for a concept with no code.
     */
    public static final Function<Conception, String> FUNCTION_CODE = Conception::getCode;

    @Updatable
    @DefaultNull
    @Nullable
    private String code;

    /** Root groups of the menu of the concept. */
    @Updatable
    @DefaultNull
    @Nullable
    private List<ProductGroup> productGroups;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected Conception() {
    }

    public Conception(Guid id, @NotNull String name, @Nullable String code) {
        super(id, name);
        this.code = code;
    }

    public Conception(Guid id, @NotNull LocalizedMessages name, @Nullable String code) {
        super(id, name);
        this.code = code;
    }

    @Nullable
    public String getCode() {
        return code;
    }

    /** Root groups of the menu of the concept (empty when none are set). */
    @NotNull
    public List<ProductGroup> getProductGroups() {
        // With no groups set, returns a new empty list on each call, so additions to it are lost.
        // Otherwise returns the stored list itself.
        return productGroups == null ? new ArrayList<>() : productGroups;
    }

    /**
     * Null and an empty list both read back as an empty list.
     */
    public void setProductGroups(@Nullable List<ProductGroup> productGroups) {
        updating();
        this.productGroups = productGroups;
        update();
    }
}
