/*
 * Declares the persistent item type that EgaisQueryFormA is parameterized with, adding no fields.
 */
package resto.external.egais.model.entities;

import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;

import resto.external.egais.model.EgaisAbstractDocumentItem;

@Entity
@AccessType("field")
public class EgaisQueryFormAItem extends EgaisAbstractDocumentItem {
}
