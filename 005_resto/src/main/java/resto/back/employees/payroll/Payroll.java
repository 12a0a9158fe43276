/*
 * Persists a payroll document for a department over the period from dateFrom to dateTo, and passes
 * dateTo up as the document date. It keeps no item lines: getModifiableItems hands the base
 * document an empty transient list that is never saved. The no-argument constructor leaves both
 * dates null until the persistence layer fills the fields, so the getters' not-null contract holds
 * only for loaded or fully constructed payrolls.
 */
package resto.back.employees.payroll;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.Transient;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.documents.AbstractDocument;
import resto.back.documents.DocumentItem;
import resto.back.documents.DocumentType;
import resto.back.documents.LoadedDocuments;
import resto.chain.corporation.Departmentable;
import resto.chain.corporation.DepartmentEntity;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.RootCachedEntity;

/**
 * Payroll of a department for a period: the document employees are paid out by. Its date is the
 * end of the period.
 */
@Entity
@RootCachedEntity(loader = LoadedDocuments.Loader.class)
@AccessType("field")
public class Payroll extends AbstractDocument<DocumentItem.None> implements Departmentable {

    @NotNull
    @org.jetbrains.annotations.NotNull
    private Date dateFrom;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private Date dateTo;

    /**
     * Stored as a reference to the department entity; null means the payroll names no department,
     * which getDepartment passes on unchanged.
     */
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @DefaultNull
    @Nullable
    private DepartmentEntity department;

    /** The payments are the document's transactions; it keeps no lines. */
    @Transient
    private final List<DocumentItem.None> items = new ArrayList<>();

    @ConstructorWithoutArgs(publicInSharp = true)
    public Payroll() {
        // Explicit nulls mark that these required fields are unset until loading fills them.
        dateFrom = null;
        dateTo = null;
    }

    public Payroll(@org.jetbrains.annotations.NotNull String documentNumber,
                   @org.jetbrains.annotations.NotNull Date dateFrom, @org.jetbrains.annotations.NotNull Date dateTo,
                   @Nullable DepartmentEntity department) {
        super(documentNumber, dateTo);
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
        // The dates are kept as given, so the caller must not change the Date objects afterwards
        // if the payroll is to keep its period.
        this.department = department;
    }

    @Override
    public DocumentType getType() {
        // A fixed type, so generic document code can tell a payroll apart from other documents.
        return DocumentType.PAYROLL;
    }

    @Override
    protected List<DocumentItem.None> getModifiableItems() {
        return items;
    }

    @org.jetbrains.annotations.NotNull
    public Date getDateFrom() {
        return dateFrom;
    }

    @org.jetbrains.annotations.NotNull
    public Date getDateTo() {
        return dateTo;
    }

    @Override
    @Nullable
    public DepartmentEntity getDepartment() {
        return department;
    }
}
