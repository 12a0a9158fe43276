/*
 * Registers the element declarations that the generated classes hold as JAXBElement fields, each
 * scoped to one class, and builds the wrapped values that callers put in those fields. Each create
 * method pairs an element name in one namespace with its declared type and scope class, so that a
 * value such as OrgInfo's INN is written with the same name and scope that the field's
 * XmlElementRef expects. Passing null as the value still gives a wrapper; its isNil() returns
 * true, so it stands for a nil element, while a null field stands for an absent one.
 */
package resto.external.egais.dto.generated;

import java.math.BigInteger;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Element declarations of the generated types: every element that a class of this package holds as
 * a JAXBElement (nillable or mixed content) is declared here, scoped to that class, so that the
 * binding finds it; the create methods wrap a value in such an element.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Namespaces shared by the declarations below. Annotation values must be compile-time
     * constants, and these static final Strings are.
     */
    private static final String CLIENT_REF = "http://fsrar.ru/WEGAIS/ClientRef";
    private static final String CLIENT_REF_V2 = "http://fsrar.ru/WEGAIS/ClientRef_v2";
    private static final String REQUEST_ADD_F_PRODUCER = "http://fsrar.ru/WEGAIS/RequestAddFProducer";
    private static final String COMMON_V3 = "http://fsrar.ru/WEGAIS/CommonV3";

    /**
     * Holds no state, so every create method gives the same result on any instance.
     */
    public ObjectFactory() {
    }

    @XmlElementDecl(namespace = CLIENT_REF, name = "INN", scope = OrgInfo.class)
    public JAXBElement<String> createOrgInfoINN(String value) {
        return new JAXBElement<String>(new QName(CLIENT_REF, "INN"), String.class, OrgInfo.class, value);
    }

    @XmlElementDecl(namespace = CLIENT_REF, name = "UNP", scope = OrgInfo.class)
    public JAXBElement<String> createOrgInfoUNP(String value) {
        return new JAXBElement<String>(new QName(CLIENT_REF, "UNP"), String.class, OrgInfo.class, value);
    }

    @XmlElementDecl(namespace = CLIENT_REF, name = "RNN", scope = OrgInfo.class)
    public JAXBElement<String> createOrgInfoRNN(String value) {
        return new JAXBElement<String>(new QName(CLIENT_REF, "RNN"), String.class, OrgInfo.class, value);
    }

    @XmlElementDecl(namespace = CLIENT_REF, name = "State", scope = OrgInfoEx.class)
    public JAXBElement<String> createOrgInfoExState(String value) {
        return new JAXBElement<String>(new QName(CLIENT_REF, "State"), String.class, OrgInfoEx.class, value);
    }

    /**
     * TSNUM is declared twice under the same name and namespace. The scope class, TSType here and
     * TSReplyType below, decides which declaration applies to which field.
     */
    @XmlElementDecl(namespace = CLIENT_REF_V2, name = "TSNUM", scope = TSType.class)
    public JAXBElement<String> createTSTypeTSNUM(String value) {
        return new JAXBElement<String>(new QName(CLIENT_REF_V2, "TSNUM"), String.class, TSType.class, value);
    }

    @XmlElementDecl(namespace = CLIENT_REF_V2, name = "TSNUM", scope = TSReplyType.class)
    public JAXBElement<String> createTSReplyTypeTSNUM(String value) {
        return new JAXBElement<String>(new QName(CLIENT_REF_V2, "TSNUM"), String.class, TSReplyType.class, value);
    }

    @XmlElementDecl(namespace = CLIENT_REF_V2, name = "State", scope = OrgInfoExV2.class)
    public JAXBElement<String> createOrgInfoExV2State(String value) {
        return new JAXBElement<String>(new QName(CLIENT_REF_V2, "State"), String.class, OrgInfoExV2.class, value);
    }

    @XmlElementDecl(namespace = CLIENT_REF_V2, name = "VersionWB", scope = OrgInfoExV2.class)
    public JAXBElement<String> createOrgInfoExV2VersionWB(String value) {
        return new JAXBElement<String>(new QName(CLIENT_REF_V2, "VersionWB"), String.class, OrgInfoExV2.class, value);
    }

    /**
     * The wrapped type is Boolean, not boolean, so a nil isLicense can be held as a null value.
     */
    @XmlElementDecl(namespace = CLIENT_REF_V2, name = "isLicense", scope = OrgInfoExV2.class)
    public JAXBElement<Boolean> createOrgInfoExV2IsLicense(Boolean value) {
        return new JAXBElement<Boolean>(new QName(CLIENT_REF_V2, "isLicense"), Boolean.class, OrgInfoExV2.class, value);
    }

    @XmlElementDecl(namespace = REQUEST_ADD_F_PRODUCER, name = "TSNUM", scope = AddTSType.class)
    public JAXBElement<String> createAddTSTypeTSNUM(String value) {
        return new JAXBElement<String>(new QName(REQUEST_ADD_F_PRODUCER, "TSNUM"), String.class, AddTSType.class, value);
    }

    /**
     * Matches an unbounded XML integer, so no int or long range limit applies to amcvol.
     */
    @XmlElementDecl(namespace = COMMON_V3, name = "amcvol", scope = Amccat.class)
    public JAXBElement<BigInteger> createAmccatAmcvol(BigInteger value) {
        return new JAXBElement<BigInteger>(new QName(COMMON_V3, "amcvol"), BigInteger.class, Amccat.class, value);
    }

    @XmlElementDecl(namespace = COMMON_V3, name = "boxnum", scope = Boxtype.class)
    public JAXBElement<String> createBoxtypeBoxnum(String value) {
        return new JAXBElement<String>(new QName(COMMON_V3, "boxnum"), String.class, Boxtype.class, value);
    }

    /**
     * Declares bl as a Boxtype inside a Boxtype, so boxes can hold further boxes to any depth. The
     * scope class and the value type are the same class.
     */
    @XmlElementDecl(namespace = COMMON_V3, name = "bl", scope = Boxtype.class)
    public JAXBElement<Boxtype> createBoxtypeBl(Boxtype value) {
        return new JAXBElement<Boxtype>(new QName(COMMON_V3, "bl"), Boxtype.class, Boxtype.class, value);
    }
}
