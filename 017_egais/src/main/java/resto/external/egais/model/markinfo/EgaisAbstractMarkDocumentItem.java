/*
 * Base for document lines that carry excise marks instead of product data: each line pairs a
 * bRegId with the list of EgaisMark codes under it. Both values are set in the constructor or
 * through setters, and the product passed to the parent is always EgaisProductInfo.STUB. The mark
 * list is persisted as a single value through the custom XMLSerializableType.
 */
package resto.external.egais.model.markinfo;

import java.util.List;

import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;

import resto.db.Guid;
import resto.external.egais.model.EgaisAbstractDocumentItem;
import resto.external.egais.model.EgaisProductInfo;
import resto.utils.collect.CollectionsUtil;

@SuppressWarnings("JpaAttributeMemberSignatureInspection")
@MappedSuperclass
public abstract class EgaisAbstractMarkDocumentItem extends EgaisAbstractDocumentItem {
    /**
     * Protected no-argument form for the persistence layer; bRegId and marks are null until it
     * fills them.
     */
    protected EgaisAbstractMarkDocumentItem() {
        bRegId = null;
        marks = null;
    }

    protected EgaisAbstractMarkDocumentItem(Guid id, int num, @org.jetbrains.annotations.NotNull String bRegId,
            @org.jetbrains.annotations.NotNull List<EgaisMark> marks) {
        // The parent gets EgaisProductInfo.STUB and null in place of real product data, so a line
        // of this kind is identified by bRegId and its marks.
        super(id, num, EgaisProductInfo.STUB, null);
        this.bRegId = bRegId;
        // Keeps the caller's list as is, so later changes to that list show up in the item.
        this.marks = marks;
    }

    @org.jetbrains.annotations.NotNull
    public String getbRegId() {
        return bRegId;
    }

    public void setbRegId(@org.jetbrains.annotations.NotNull String bRegId) {
        this.bRegId = bRegId;
    }

    @org.jetbrains.annotations.NotNull
    public List<EgaisMark> getMarks() {
        return marks;
    }

    public void setMarks(@org.jetbrains.annotations.NotNull List<EgaisMark> marks) {
        this.marks = marks;
    }

    @NotNull
    @org.jetbrains.annotations.NotNull
    private String bRegId; // ФСРАР_ИД бутылки или "bRegId" транспортного кода

    /**
     * The type's className and fieldName parameters name this class and field, which lets the
     * serializer handle the whole list as one value.
     */
    @NotNull
    @Type(type = "resto.db.hibernate.type.XMLSerializableType",
            parameters = {
                    @Parameter(name = "className", value = "EgaisAbstractMarkDocumentItem"),
                    @Parameter(name = "fieldName", value = "marks")
            }
    )
    @org.jetbrains.annotations.NotNull
    private List<EgaisMark> marks;

    @Override
    protected String toStringOverride() {
        // Logs only the number of marks, not their codes, so the output stays short for lines with
        // many marks.
        return String.format("%s {bRegId = %s, marks = %d}", super.toStringOverride(), bRegId, CollectionsUtil.tryGetSize(marks));
    }
}
