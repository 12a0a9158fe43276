/*
 * Flat, read-only snapshot of a JurPerson's name, codes, phone, bank details and address for XML
 * transfer. Values are read once in the constructor and exposed only through getters, so later
 * changes to the JurPerson do not reach this object.
 */
package resto.franchise.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

import org.jetbrains.annotations.NotNull;

import resto.chain.corporation.JurPerson;

@XmlAccessorType(XmlAccessType.FIELD)
public class JurPersonInfoDto {

    private String name;

    private String inn;

    private String kpp;

    private String okpo;

    private String okdp;

    private String phone;

    private String settlementAccount;

    private String correspondentAccount;

    private String bic;

    private String bankName;

    private String address;

    /**
     * No-argument constructor for JAXB unmarshalling; it leaves every field null.
     */
    @SuppressWarnings("NullableProblems")
    private JurPersonInfoDto() { }

    public JurPersonInfoDto(@NotNull JurPerson jurPerson) {

        this.name = jurPerson.getName();
        this.inn = jurPerson.getInn();
        // Several fields take their values from differently named JurPerson getters: kpp from
        // getAccountingReasonCode, okpo from getBusinessClassificationCode, okdp from
        // getEconomicActivityClassificationCode, bic from getBik and bankName from getBank. Keep
        // these pairs in step when renaming either side.
        this.kpp = jurPerson.getAccountingReasonCode();
        this.okpo = jurPerson.getBusinessClassificationCode();
        this.okdp = jurPerson.getEconomicActivityClassificationCode();
        this.phone = jurPerson.getPhone();
        this.settlementAccount = jurPerson.getSettlementAccount();
        this.correspondentAccount = jurPerson.getCorrespondentAccount();
        this.bic = jurPerson.getBik();
        this.bankName = jurPerson.getBank();
        this.address = jurPerson.getAddress();
    }

    public String getName() {

        return name;
    }

    public String getInn() {

        return inn;
    }

    public String getKpp() {

        return kpp;
    }

    public String getOkpo() {

        return okpo;
    }

    public String getOkdp() {

        return okdp;
    }

    public String getPhone() {

        return phone;
    }

    public String getSettlementAccount() {

        return settlementAccount;
    }

    public String getCorrespondentAccount() {

        return correspondentAccount;
    }

    public String getBic() {

        return bic;
    }

    public String getBankName() {

        return bankName;
    }

    public String getAddress() {

        return address;
    }
}
