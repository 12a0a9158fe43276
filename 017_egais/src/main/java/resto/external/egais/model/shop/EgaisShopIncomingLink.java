package resto.external.egais.model.shop;

import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;

import resto.external.egais.model.numbers.EgaisDocumentLink;

/**
 * Ссылка прихода в розничную точку на внутренний документ
 */
@Entity
@AccessType("field")
public class EgaisShopIncomingLink extends EgaisDocumentLink {
}
