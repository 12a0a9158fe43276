/*
 * Line item of a mark fix document; it adds no state to the base mark item.
 */
package resto.external.egais.model.markinfo;

import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;

import resto.db.ConstructorWithoutArgs;

@Entity
@AccessType("field")
public class EgaisMarkFixItem extends EgaisAbstractMarkDocumentItem
{
    /**
     * The public no-argument constructor is marked publicInSharp for the ConstructorWithoutArgs
     * annotation.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    public EgaisMarkFixItem()
    {
    }
}
