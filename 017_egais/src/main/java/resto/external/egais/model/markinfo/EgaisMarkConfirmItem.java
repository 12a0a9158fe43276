/*
 * Mark confirm line item that adds nothing to the base mark item.
 */
package resto.external.egais.model.markinfo;

import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;

@Entity
@AccessType("field")
public class EgaisMarkConfirmItem extends EgaisAbstractMarkDocumentItem
{}
