/*
 * Builds one exported internal transfer line from a native InternalTransferItem. The base fields
 * receive the product, amount and container, and the inherited store is set to the transfer's
 * destination store. The extra fields describe the sending side: the source store, its department,
 * and the legal entity that the corporate hierarchy assigns to that department. The accessors only
 * read and write these sender fields.
 */
package resto.transfer.documents;

import org.jetbrains.annotations.NotNull;

import resto.back.store.InternalTransferItem;
import resto.back.store.Store;
import resto.chain.corporation.CorporatedHierarchy;
import resto.chain.corporation.DepartmentEntity;
import resto.chain.corporation.JurPerson;
import resto.db.DataClass;

/**
 * Позиция внутреннего перемещения для внешней передачи.
 * Расширена доп полями, чтобы можно было распределять загрузку в разные контексты юр лиц.
 */
@DataClass
public class ExternalInternalTransferItem extends ExternalProductDocumentItem {
    @NotNull
    public static ExternalInternalTransferItem toExternal(@NotNull InternalTransferItem item) {
        ExternalInternalTransferItem extDocumentItem = new ExternalInternalTransferItem();

        // основные поля
        extDocumentItem.setProduct(item.getProduct(), item.getAmount(), item.getContainerId());
        // The inherited store is the receiving store, while every field ending in From describes
        // the sender.
        extDocumentItem.setStore(item.getTransfer().getStoreTo());

        // дополнительные поля
        if (item.getTransfer().getStoreFrom() != null) {
            Store storeFrom = item.getTransfer().getStoreFrom();

            extDocumentItem.storeFromCode = storeFrom.getCode();
            extDocumentItem.storeFromName = storeFrom.getName();

            // The department is used without a null check, so a source store must have a
            // department or the next line throws a NullPointerException.
            DepartmentEntity department = storeFrom.getDepartment();

            extDocumentItem.departmentIdFrom = department.getDepartmentId();
            extDocumentItem.departmentNameFrom = department.getName();

            // The legal entity is resolved from the department's corporate hierarchy. When none is
            // found, only the legal-entity name and INN stay null, and the store and department
            // fields are still set.
            JurPerson jurPerson = CorporatedHierarchy.newInstanceFor(department).getJurPerson();

            if (jurPerson != null) {
                extDocumentItem.jurPersonNameFrom = jurPerson.getName();
                extDocumentItem.jurPersonINNFrom = jurPerson.getInn();
            }
        }

        // The result is never null, though its sender fields may be partly or wholly empty, as
        // described above.
        return extDocumentItem;
    }

    public String getStoreFromCode() {
        return storeFromCode;
    }

    public void setStoreFromCode(String storeFromCode) {
        this.storeFromCode = storeFromCode;
    }

    public String getStoreFromName() {
        return storeFromName;
    }

    public void setStoreFromName(String storeFromName) {
        this.storeFromName = storeFromName;
    }

    public String getJurPersonINNFrom() {
        return jurPersonINNFrom;
    }

    public void setJurPersonINNFrom(String jurPersonINNFrom) {
        this.jurPersonINNFrom = jurPersonINNFrom;
    }

    public String getJurPersonNameFrom() {
        return jurPersonNameFrom;
    }

    public void setJurPersonNameFrom(String jurPersonNameFrom) {
        this.jurPersonNameFrom = jurPersonNameFrom;
    }

    /**
     * Holds the value from DepartmentEntity.getDepartmentId for the source store's department, or
     * null when the transfer had no source store.
     */
    public String getDepartmentIdFrom() {
        return departmentIdFrom;
    }

    public void setDepartmentIdFrom(String departmentIdFrom) {
        this.departmentIdFrom = departmentIdFrom;
    }

    public String getDepartmentNameFrom() {
        return departmentNameFrom;
    }

    public void setDepartmentNameFrom(String departmentNameFrom) {
        this.departmentNameFrom = departmentNameFrom;
    }

    /**
     * Код склада отправителя.
     */
    private String storeFromCode;
    /**
     * Наименование склада отправителя.
     */
    private String storeFromName;
    /**
     * ИНН место назначения контекст загрузки, по контексту отправителя.
     */
    private String jurPersonINNFrom;
    /**
     * Наименование место назначения контекст загрузки, по контексту отправителя.
     */
    private String jurPersonNameFrom;

    /**
     * Код места назначения контекст загрузки, по контексту отправителя.
     */
    private String departmentIdFrom;
    /**
     * Наименование места назначения контекст загрузки, по контексту отправителя.
     */
    private String departmentNameFrom;

}
