/*
 * Maps every element of a collection through one item function into a new list, keeping the source
 * iteration order. A null collection gives null.
 */
package resto.back.reports.olap.functions;

import com.google.common.base.Function;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.Nullable;

/**
 * Используется для преобразования "на лету" значений в коллекции
 * <pre><samp>
 * "sales_items": {
 *   "@class": "resto.back.reports.olap.engine.Data",
 *   "type": "resto.front.api.serialize.Sale",
 *   "expression": {
 *       "@class": "resto.back.reports.olap.functions.ForEachFunction",
 *       "resto.back.reports.olap.functions.ObjectPropertyFunction": {"callString": "sales"}
 *   }
 * }
 * </samp></pre>
 */
public class ForEachFunction<In, Out> implements Function<Collection<In>, Collection<Out>> {

    /**
     * When this is left null, elements are passed through unchanged by an unchecked cast, so the
     * result is just a copy of the input.
     */
    private Function<In, Out> itemsFunction;

    public ForEachFunction() {
    }

    public ForEachFunction(Function<In, Out> itemsFunction) {
        this.itemsFunction = itemsFunction;
    }

    @Nullable
    @Override
    @SuppressWarnings({"unchecked", "NullableProblems"})
    public Collection<Out> apply(Collection<In> collection) {
        if (collection != null) {
            // Builds an ArrayList sized to the input rather than a lazy view, so the item function
            // runs once per element during this call.
            Collection<Out> result = new ArrayList<Out>(collection.size());
            for (In item : collection) {
                result.add(itemsFunction != null ? itemsFunction.apply(item) : (Out) item);
            }
            return result;
        }
        return null;
    }

    public Function<In, Out> getItemsFunction() {
        return itemsFunction;
    }

    public void setItemsFunction(Function<In, Out> itemsFunction) {
        this.itemsFunction = itemsFunction;
    }

}
