/*
 * Abstract mapped superclass for service acts: documents whose rows are invoice items. It adds an
 * optional department reference to AbstractDocument, and Hibernate reads it by field access.
 */
package resto.back.store.services;

import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.jetbrains.annotations.Nullable;

import resto.back.documents.AbstractDocument;
import resto.back.store.AbstractInvoiceItem;
import resto.chain.corporation.DepartmentEntity;
import resto.db.DefaultNull;
import resto.db.hibernate.Property;

/**
 * Акт услуг: услуги, оказанные или принятые торговым предприятием (отделением).
 *
 * @param <I> тип строк акта
 */
@MappedSuperclass
@AccessType("field")
public abstract class BaseService<I extends AbstractInvoiceItem> extends AbstractDocument<I> {

    /**
     * Property handle for the department field; its string must match the field's name.
     */
    public static final Property<DepartmentEntity> DEPARTMENT = new Property<>("department");

    /**
     * Stored as a reference through the given Hibernate type. It defaults to null, and
     * getDepartment then returns null.
     */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private DepartmentEntity department;

    /**
     * No-argument constructor for subclasses, and for Hibernate to instantiate them.
     */
    protected BaseService() {
    }

    @Nullable
    public DepartmentEntity getDepartment() {
        return department;
    }
}
