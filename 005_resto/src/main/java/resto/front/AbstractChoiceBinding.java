package resto.front;

import resto.back.store.ProductTreeEntity;

/**
 * Binding of a modifier: of a product or of a modifier schema, or its redefinition.
 */
public abstract class AbstractChoiceBinding {

    public abstract ProductTreeEntity getModifier();
}
