/*
 * Hands out fixed-size element lists prefilled with EMPTY_VALUE, sized by the count given at
 * construction.
 */
package resto.db;

import java.util.Arrays;
import java.util.List;

public abstract class AbstractObjectAssembler<T>  implements ObjectAssembler<T> {

    private final int elementsCount;
    private final Object[] elementsPrototype;

    protected AbstractObjectAssembler(int elementsCount) {
        this.elementsCount = elementsCount;
        elementsPrototype = new Object[elementsCount];
        Arrays.fill(elementsPrototype, EMPTY_VALUE);
    }    
    
    @Override
    public List<Object> newEmptyElementsList() {
        // Cloning gives each caller its own array; the Arrays.asList view allows set but not add
        // or remove.
        return Arrays.asList(elementsPrototype.clone());
    }
    
    @Override
    public int getElementsCount() {
        return elementsCount;
    }
}
