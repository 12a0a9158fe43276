package resto.external.egais.model.shop;

import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;

import resto.external.egais.model.numbers.EgaisDocumentLink;

/**
 * Связь списания в заведении с внутренним документом.
 */
@Entity
@AccessType("field")
public class EgaisShopWriteoffLink extends EgaisDocumentLink {
}
