/*
 * Legal person node of the corporation tree that holds its tax and classification codes, contact
 * and bank details, and its list of officials. Departments find it through
 * DepartmentEntity.getJurPerson as their nearest ancestor of this type. Only inn and address have
 * setters here; the other codes and bank details are read-only in this class. The
 * LocalizedMessages constructor saves at once, while the String constructor leaves saving to the
 * caller.
 */
package resto.chain.corporation;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.Updatable;
import resto.localization.LocalizedMessages;

/**
 * Legal person of the corporation; departments are placed under legal persons.
 */
@XmlRootElement
@DataClass
public class JurPerson extends CorporatedEntity {

    /** ИНН. */
    @Updatable
    @DefaultNull
    @Nullable
    private String inn;

    /** КПП (код причины постановки на учёт). */
    @Updatable
    @DefaultNull
    @Nullable
    private String accountingReasonCode;

    /** ОКПО. */
    @Updatable
    @DefaultNull
    @Nullable
    private String businessClassificationCode;

    /** ОКДП. */
    @Updatable
    @DefaultNull
    @Nullable
    private String economicActivityClassificationCode;

    /**
     * Contact phone of the legal person; it may be null and has no setter in this class.
     */
    @Updatable
    @DefaultNull
    @Nullable
    private String phone;

    /** Юридический адрес. */
    @Updatable
    @DefaultNull
    @Nullable
    private String address;

    /** Банк. */
    @Updatable
    @DefaultNull
    @Nullable
    private String bank;

    /** БИК банка. */
    @Updatable
    @DefaultNull
    @Nullable
    private String bik;

    /** Корреспондентский счёт банка. */
    @Updatable
    @DefaultNull
    @Nullable
    private String correspondentAccount;

    /** Расчётный счёт. */
    @Updatable
    @DefaultNull
    @Nullable
    private String settlementAccount;

    /** Официальные лица юрлица (руководитель, главный бухгалтер) с их подписями. */
    @Updatable
    @org.hibernate.validator.NotNull
    @org.jetbrains.annotations.NotNull
    private List<OfficialEmployee> officialEmployees = new ArrayList<>();

    @ConstructorWithoutArgs(publicInSharp = true)
    protected JurPerson() {
    }

    /**
     * Unlike the LocalizedMessages constructor, this one does not call save, so the new legal
     * person is not stored until something saves it.
     */
    public JurPerson(Guid id, @org.jetbrains.annotations.NotNull String name, @Nullable CorporatedEntity parent) {
        super(id, name, parent);
    }

    /**
     * Makes the legal person and saves it.
     */
    public JurPerson(Guid id, @org.jetbrains.annotations.NotNull LocalizedMessages name, @Nullable CorporatedEntity parent) {
        super(id, name, parent);
        // save runs only after super has received the id, name and parent, so the saved entity
        // already carries them.
        save();
    }

    @Nullable
    public String getInn() {
        return inn;
    }

    @Nullable
    public String getAccountingReasonCode() {
        return accountingReasonCode;
    }

    @Nullable
    public String getBusinessClassificationCode() {
        return businessClassificationCode;
    }

    @Nullable
    public String getEconomicActivityClassificationCode() {
        return economicActivityClassificationCode;
    }

    @Nullable
    public String getPhone() {
        return phone;
    }

    @Nullable
    public String getAddress() {
        return address;
    }

    @Nullable
    public String getBank() {
        return bank;
    }

    @Nullable
    public String getBik() {
        return bik;
    }

    @Nullable
    public String getCorrespondentAccount() {
        return correspondentAccount;
    }

    @Nullable
    public String getSettlementAccount() {
        return settlementAccount;
    }

    public void setInn(@Nullable String inn) {
        // Each setter here brackets the assignment between updating() and update(), as the other
        // entities of the tree do; a new setter should keep that order.
        updating();
        this.inn = inn;
        update();
    }

    public void setAddress(@Nullable String address) {
        updating();
        this.address = address;
        update();
    }

    /** The live list of the officials of the legal person. */
    @org.jetbrains.annotations.NotNull
    public List<OfficialEmployee> getOfficialEmployees() {
        // Changes made through the returned list call neither updating nor update.
        return officialEmployees;
    }
}
