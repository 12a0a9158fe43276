package resto.incentive;

import com.google.common.collect.Sets;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.DataClass;

/**
 * The products an incentive program pays for: the categories, groups or products (as the search
 * type says) that it names.
 */
@DataClass
public class SearchInfo {
    /**
     * Null until set; says whether the elements are categories, groups or products.
     */
    @Nullable
    private SearchType searchType;
    @NotNull
    private Set<Object> elements = Sets.newHashSet();

    public SearchInfo() {
    }

    @Nullable
    public SearchType getSearchType() {
        return searchType;
    }

    public void setSearchType(@Nullable SearchType searchType) {
        this.searchType = searchType;
    }

    @NotNull
    public Set<Object> getElements() {
        return elements;
    }

    public void setElements(@NotNull Set<Object> elements) {
        this.elements = elements;
    }
}
