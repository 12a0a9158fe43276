package resto.front;

import resto.back.store.ProductTreeEntity;
import resto.db.DataClass;

/**
 * Binding of a modifier: of a product or of a modifier schema, or its redefinition.
 */
@DataClass
public abstract class AbstractChoiceBinding {

    /**
     * Each subclass returns the entity it binds as a modifier.
     */
    public abstract ProductTreeEntity getModifier();
}
