/*
 * A person counteragent: adds optional personal data to the name, cards and id it inherits from
 * CrmCounteragent. Each field may be null and has a plain getter and setter, except the birthday
 * setter, which stores the result of DateUtils.copyDate. Passport data is mapped by a custom
 * Hibernate type instead of the default mapping.
 */
package resto.crm.counteragents.model;

import java.util.Date;

import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.jetbrains.annotations.Nullable;

import resto.db.Guid;
import resto.front.Gender;
import resto.utils.DateUtils;

/**
 * Персона CRM: контрагент-человек с личными данными.
 */
@Entity
@AccessType("field")
public class CrmPerson extends CrmCounteragent {

    /**
     * The name parts are kept apart from the inherited name; setting them leaves that name
     * unchanged.
     */
    @Nullable
    private String firstName;

    @Nullable
    private String middleName;

    @Nullable
    private String lastName;

    @Nullable
    private String nickName;

    @Nullable
    private String address;

    /**
     * Mapped by the custom type named here, which receives the owning class name and field name as
     * parameters.
     */
    @Type(type = "resto.db.hibernate.type.XMLSerializableType", parameters = {
            @Parameter(name = "className", value = "CrmPerson"),
            @Parameter(name = "fieldName", value = "passportInfo")
    })
    @Nullable
    private CrmRussianPassportInfo passportInfo;

    /**
     * Both phone fields take free text; this class checks no format.
     */
    @Nullable
    private String phone;

    @Nullable
    private String cellPhone;

    @Nullable
    private Gender gender;

    @Nullable
    private Date birthday;

    /**
     * For Hibernate only, which fills the fields itself.
     */
    @SuppressWarnings("unused")
    protected CrmPerson() {
    }

    /**
     * Each new person gets a fresh id from Guid.next(); all personal fields start as null.
     */
    public CrmPerson(@org.jetbrains.annotations.NotNull String name) {
        super(Guid.next(), name);
    }

    @Nullable
    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(@Nullable String firstName) {
        this.firstName = firstName;
    }

    @Nullable
    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(@Nullable String middleName) {
        this.middleName = middleName;
    }

    @Nullable
    public String getLastName() {
        return lastName;
    }

    public void setLastName(@Nullable String lastName) {
        this.lastName = lastName;
    }

    @Nullable
    public String getNickName() {
        return nickName;
    }

    public void setNickName(@Nullable String nickName) {
        this.nickName = nickName;
    }

    @Nullable
    public String getAddress() {
        return address;
    }

    public void setAddress(@Nullable String address) {
        this.address = address;
    }

    @Nullable
    public CrmRussianPassportInfo getPassportInfo() {
        return passportInfo;
    }

    public void setPassportInfo(@Nullable CrmRussianPassportInfo passportInfo) {
        this.passportInfo = passportInfo;
    }

    @Nullable
    public String getPhone() {
        return phone;
    }

    public void setPhone(@Nullable String phone) {
        this.phone = phone;
    }

    @Nullable
    public String getCellPhone() {
        return cellPhone;
    }

    public void setCellPhone(@Nullable String cellPhone) {
        this.cellPhone = cellPhone;
    }

    @Nullable
    public Gender getGender() {
        return gender;
    }

    public void setGender(@Nullable Gender gender) {
        this.gender = gender;
    }

    @Nullable
    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(@Nullable Date birthday) {
        // Unlike the other setters, the argument is not stored directly but passed through
        // DateUtils.copyDate; null is allowed.
        this.birthday = DateUtils.copyDate(birthday);
    }
}
