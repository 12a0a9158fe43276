/*
 * Carries the single document of an envelope as one nullable field per element name. Unmarshalling
 * sets only the field whose element it meets and leaves the rest null, so a reader finds the kind
 * of a received document by checking the getters for a non-null value. To send, a caller fills one
 * field through its setter and places the body in Documents. Each setter changes only its own
 * field, so nothing here clears an earlier choice. The empty propOrder fixes no order among the
 * children, and the locator is filled only while reading.
 */
package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

/**
 * Body of the document envelope: exactly one of the documents below is set.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DocBody", namespace = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01", propOrder = {

})
public class DocBody implements Locatable {

    // The body holds one document; its element name tells the kind (a choice in the schema).
    // Documents the server receives come first, then those it sends.
    @XmlElement(name = "WayBill", namespace = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01")
    protected WayBillType wayBill;
    // Each waybill version has its own element and class, so a received WayBill_v3 fills only
    // wayBillV3 and leaves getWayBill(), getWayBillV2() and getWayBillV4() null. Code that accepts
    // waybills of several versions has to check each of these four fields.
    @XmlElement(name = "WayBill_v2", namespace = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01")
    protected WayBillTypeV2 wayBillV2;
    @XmlElement(name = "WayBill_v3", namespace = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01")
    protected WayBillTypeV3 wayBillV3;
    @XmlElement(name = "WayBill_v4", namespace = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01")
    protected WayBillTypeV4 wayBillV4;
    // Acts on a waybill follow the same pattern: the version sits in the element name, from
    // WayBillAct to WayBillAct_v4, and each binds a separate class. An act is written under the
    // element of the field it was set into.
    @XmlElement(name = "WayBillAct", namespace = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01")
    protected WayBillActType wayBillAct;
    @XmlElement(name = "WayBillAct_v2", namespace = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01")
    protected WayBillActTypeV2 wayBillActV2;
    @XmlElement(name = "WayBillAct_v3", namespace = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01")
    protected WayBillActTypeV3 wayBillActV3;
    @XmlElement(name = "WayBillAct_v4", namespace = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01")
    protected WayBillActTypeV4 wayBillActV4;
    // The element is TTNInformBReg but the class is WayBillInformBRegType, and the accessors are
    // getTTNInformBReg and setTTNInformBReg; TTNInformF2Reg below is built the same way.
    @XmlElement(name = "TTNInformBReg", namespace = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01")
    protected WayBillInformBRegType ttnInformBReg;
    @XmlElement(name = "TTNInformF2Reg", namespace = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01")
    protected WayBillInformF2RegType ttnInformF2Reg;
    @XmlElement(name = "Ticket", namespace = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01")
    protected TicketType ticket;
    @XmlElement(name = "ConfirmTicket", namespace = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01")
    protected ConfirmTicketType confirmTicket;
    // Reply elements come in pairs such as ReplyClient and ReplyClient_v2, each bound to its own
    // class, so a reply parsed from one element never appears in the field of the other.
    @XmlElement(name = "ReplyClient", namespace = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01")
    protected ReplyClient replyClient;
    @XmlElement(name = "ReplyClient_v2", namespace = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01")
    protected ReplyClientV2 replyClientV2;
    @XmlElement(name = "ReplyAP", namespace = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01")
    protected ReplyAP replyAP;
    @XmlElement(name = "ReplyAP_v2", namespace = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01")
    protected ReplyAPV2 replyAPV2;
    @XmlElement(name = "ReplyForm1", namespace = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01")
    protected ReplyForm1 replyForm1;
    @XmlElement(name = "ReplyNoAnswerTTN", namespace = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01")
    protected NoAnswerTTN replyNoAnswerTTN;
    @XmlElement(name = "RequestRepealWB", namespace = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01")
    protected RequestRepealWB requestRepealWB;
    @XmlElement(name = "ConfirmRepealWB", namespace = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01")
    protected ConfirmRepealWB confirmRepealWB;
    @XmlElement(name = "ReplyRests_v2", namespace = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01")
    protected ReplyRestsV2 replyRestsV2;
    @XmlElement(name = "ReplyRestsShop_v2", namespace = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01")
    protected ReplyRestsShopV2 replyRestsShopV2;
    @XmlElement(name = "ReplyRestBCode", namespace = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01")
    protected ReplyRestBCode replyRestBCode;
    @XmlElement(name = "ReplyRestBCode_v2", namespace = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01")
    protected ReplyRestBCodeV2 replyRestBCodeV2;
    // Most query elements, from QueryClients to QueryResendDoc, share the class QueryParameters,
    // so the object says nothing about which query it is; only the field it is set into does. For
    // example, one QueryParameters passed to setQueryAPV2 is written as QueryAP_v2, the same one
    // passed to setQueryAP is written as QueryAP, and passing it to both writes both elements.
    @XmlElement(name = "QueryClients", namespace = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01")
    protected QueryParameters queryClients;
    @XmlElement(name = "QueryClients_v2", namespace = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01")
    protected QueryParameters queryClientsV2;
    @XmlElement(name = "QueryAP", namespace = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01")
    protected QueryParameters queryAP;
    @XmlElement(name = "QueryAP_v2", namespace = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01")
    protected QueryParameters queryAPV2;
    // QueryFormF1 is the only query here bound to QueryFormF1F2 rather than QueryParameters.
    @XmlElement(name = "QueryFormF1", namespace = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01")
    protected QueryFormF1F2 queryFormF1;
    @XmlElement(name = "QueryRests_v2", namespace = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01")
    protected QueryParameters queryRestsV2;
    @XmlElement(name = "QueryRestsShop_v2", namespace = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01")
    protected QueryParameters queryRestsShopV2;
    @XmlElement(name = "QueryRestBCode", namespace = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01")
    protected QueryParameters queryRestBCode;
    @XmlElement(name = "QueryNATTN", namespace = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01")
    protected QueryParameters queryNATTN;
    @XmlElement(name = "QueryResendDoc", namespace = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01")
    protected QueryParameters queryResendDoc;
    @XmlElement(name = "InfoVersionTTN", namespace = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01")
    protected InfoVersionTTN infoVersionTTN;
    // From here to ActWriteOffShop_v2 each shop document binds one element name; the field drops
    // the underscore of a suffix, so the element ActChargeOnShop_v2 is actChargeOnShopV2 in code.
    @XmlElement(name = "ActChargeOnShop_v2", namespace = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01")
    protected ActChargeOnShopTypeV2 actChargeOnShopV2;
    @XmlElement(name = "TransferToShop", namespace = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01")
    protected TransferToShopType transferToShop;
    @XmlElement(name = "TransferFromShop", namespace = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01")
    protected TransferFromShopType transferFromShop;
    @XmlElement(name = "ActWriteOff_v4", namespace = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01")
    protected ActWriteOffTypeV4 actWriteOffV4;
    @XmlElement(name = "ActWriteOffShop_v2", namespace = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01")
    protected ActWriteOffShopTypeV2 actWriteOffShopV2;
    // Fixing and unfixing of barcodes have separate elements and classes, each read and written
    // only through its own field.
    @XmlElement(name = "ActFixBarCode", namespace = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01")
    protected ActFixBarCode actFixBarCode;
    @XmlElement(name = "ActUnFixBarCode", namespace = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01")
    protected ActUnFixBarCode actUnFixBarCode;
    // Repeal requests for ACO and AWO are separate elements from RequestRepealWB above, each with
    // its own class.
    @XmlElement(name = "RequestRepealACO", namespace = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01")
    protected RequestRepealACO requestRepealACO;
    @XmlElement(name = "RequestRepealAWO", namespace = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01")
    protected RequestRepealAWO requestRepealAWO;
    // The JAXB reference runtime fills this while unmarshalling with the SAX position where the
    // element started, which is useful in error messages. @XmlTransient keeps it out of the XML,
    // and it stays null for a body built in code.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    // Returns the stored object itself, not a copy, so changes made through it show up in this
    // body; returns null when the element was absent or never set. Every getter below works the
    // same way.
    public WayBillType getWayBill() {
        return wayBill;
    }

    // Replaces only this field. Passing null drops WayBill from the output, since JAXB omits null
    // elements, and leaves every other field as it was. Every setter below works the same way.
    public void setWayBill(WayBillType value) {
        this.wayBill = value;
    }

    public WayBillTypeV2 getWayBillV2() {
        return wayBillV2;
    }

    public void setWayBillV2(WayBillTypeV2 value) {
        this.wayBillV2 = value;
    }

    public WayBillTypeV3 getWayBillV3() {
        return wayBillV3;
    }

    public void setWayBillV3(WayBillTypeV3 value) {
        this.wayBillV3 = value;
    }

    public WayBillTypeV4 getWayBillV4() {
        return wayBillV4;
    }

    public void setWayBillV4(WayBillTypeV4 value) {
        this.wayBillV4 = value;
    }

    public WayBillActType getWayBillAct() {
        return wayBillAct;
    }

    public void setWayBillAct(WayBillActType value) {
        this.wayBillAct = value;
    }

    public WayBillActTypeV2 getWayBillActV2() {
        return wayBillActV2;
    }

    public void setWayBillActV2(WayBillActTypeV2 value) {
        this.wayBillActV2 = value;
    }

    public WayBillActTypeV3 getWayBillActV3() {
        return wayBillActV3;
    }

    public void setWayBillActV3(WayBillActTypeV3 value) {
        this.wayBillActV3 = value;
    }

    public WayBillActTypeV4 getWayBillActV4() {
        return wayBillActV4;
    }

    public void setWayBillActV4(WayBillActTypeV4 value) {
        this.wayBillActV4 = value;
    }

    // The accessors use the upper-case TTN of the element name, not the lower-case field, so bean
    // introspection sees a property named TTNInformBReg.
    public WayBillInformBRegType getTTNInformBReg() {
        return ttnInformBReg;
    }

    public void setTTNInformBReg(WayBillInformBRegType value) {
        this.ttnInformBReg = value;
    }

    public WayBillInformF2RegType getTTNInformF2Reg() {
        return ttnInformF2Reg;
    }

    public void setTTNInformF2Reg(WayBillInformF2RegType value) {
        this.ttnInformF2Reg = value;
    }

    public TicketType getTicket() {
        return ticket;
    }

    public void setTicket(TicketType value) {
        this.ticket = value;
    }

    public ConfirmTicketType getConfirmTicket() {
        return confirmTicket;
    }

    public void setConfirmTicket(ConfirmTicketType value) {
        this.confirmTicket = value;
    }

    public ReplyClient getReplyClient() {
        return replyClient;
    }

    public void setReplyClient(ReplyClient value) {
        this.replyClient = value;
    }

    public ReplyClientV2 getReplyClientV2() {
        return replyClientV2;
    }

    public void setReplyClientV2(ReplyClientV2 value) {
        this.replyClientV2 = value;
    }

    public ReplyAP getReplyAP() {
        return replyAP;
    }

    public void setReplyAP(ReplyAP value) {
        this.replyAP = value;
    }

    public ReplyAPV2 getReplyAPV2() {
        return replyAPV2;
    }

    public void setReplyAPV2(ReplyAPV2 value) {
        this.replyAPV2 = value;
    }

    public ReplyForm1 getReplyForm1() {
        return replyForm1;
    }

    public void setReplyForm1(ReplyForm1 value) {
        this.replyForm1 = value;
    }

    // The method is named after the element ReplyNoAnswerTTN, though it returns the class
    // NoAnswerTTN.
    public NoAnswerTTN getReplyNoAnswerTTN() {
        return replyNoAnswerTTN;
    }

    public void setReplyNoAnswerTTN(NoAnswerTTN value) {
        this.replyNoAnswerTTN = value;
    }

    // RequestRepealWB and ConfirmRepealWB are separate fields, so under the one-document rule a
    // request and its confirmation travel in different bodies.
    public RequestRepealWB getRequestRepealWB() {
        return requestRepealWB;
    }

    public void setRequestRepealWB(RequestRepealWB value) {
        this.requestRepealWB = value;
    }

    public ConfirmRepealWB getConfirmRepealWB() {
        return confirmRepealWB;
    }

    public void setConfirmRepealWB(ConfirmRepealWB value) {
        this.confirmRepealWB = value;
    }

    public ReplyRestsV2 getReplyRestsV2() {
        return replyRestsV2;
    }

    public void setReplyRestsV2(ReplyRestsV2 value) {
        this.replyRestsV2 = value;
    }

    public ReplyRestsShopV2 getReplyRestsShopV2() {
        return replyRestsShopV2;
    }

    public void setReplyRestsShopV2(ReplyRestsShopV2 value) {
        this.replyRestsShopV2 = value;
    }

    public ReplyRestBCode getReplyRestBCode() {
        return replyRestBCode;
    }

    public void setReplyRestBCode(ReplyRestBCode value) {
        this.replyRestBCode = value;
    }

    public ReplyRestBCodeV2 getReplyRestBCodeV2() {
        return replyRestBCodeV2;
    }

    public void setReplyRestBCodeV2(ReplyRestBCodeV2 value) {
        this.replyRestBCodeV2 = value;
    }

    // Returns the same QueryParameters class as the other query getters; a non-null value here
    // means the element read was QueryClients, not QueryClients_v2.
    public QueryParameters getQueryClients() {
        return queryClients;
    }

    public void setQueryClients(QueryParameters value) {
        this.queryClients = value;
    }

    public QueryParameters getQueryClientsV2() {
        return queryClientsV2;
    }

    public void setQueryClientsV2(QueryParameters value) {
        this.queryClientsV2 = value;
    }

    public QueryParameters getQueryAP() {
        return queryAP;
    }

    public void setQueryAP(QueryParameters value) {
        this.queryAP = value;
    }

    public QueryParameters getQueryAPV2() {
        return queryAPV2;
    }

    public void setQueryAPV2(QueryParameters value) {
        this.queryAPV2 = value;
    }

    public QueryFormF1F2 getQueryFormF1() {
        return queryFormF1;
    }

    // Stores a QueryFormF1F2; once it is set, the body carries a QueryFormF1 element.
    public void setQueryFormF1(QueryFormF1F2 value) {
        this.queryFormF1 = value;
    }

    public QueryParameters getQueryRestsV2() {
        return queryRestsV2;
    }

    public void setQueryRestsV2(QueryParameters value) {
        this.queryRestsV2 = value;
    }

    public QueryParameters getQueryRestsShopV2() {
        return queryRestsShopV2;
    }

    public void setQueryRestsShopV2(QueryParameters value) {
        this.queryRestsShopV2 = value;
    }

    // QueryRestBCode has only this one element here, while its reply exists as both ReplyRestBCode
    // and ReplyRestBCode_v2.
    public QueryParameters getQueryRestBCode() {
        return queryRestBCode;
    }

    public void setQueryRestBCode(QueryParameters value) {
        this.queryRestBCode = value;
    }

    public QueryParameters getQueryNATTN() {
        return queryNATTN;
    }

    public void setQueryNATTN(QueryParameters value) {
        this.queryNATTN = value;
    }

    public QueryParameters getQueryResendDoc() {
        return queryResendDoc;
    }

    public void setQueryResendDoc(QueryParameters value) {
        this.queryResendDoc = value;
    }

    public InfoVersionTTN getInfoVersionTTN() {
        return infoVersionTTN;
    }

    public void setInfoVersionTTN(InfoVersionTTN value) {
        this.infoVersionTTN = value;
    }

    public ActChargeOnShopTypeV2 getActChargeOnShopV2() {
        return actChargeOnShopV2;
    }

    public void setActChargeOnShopV2(ActChargeOnShopTypeV2 value) {
        this.actChargeOnShopV2 = value;
    }

    public TransferToShopType getTransferToShop() {
        return transferToShop;
    }

    public void setTransferToShop(TransferToShopType value) {
        this.transferToShop = value;
    }

    public TransferFromShopType getTransferFromShop() {
        return transferFromShop;
    }

    public void setTransferFromShop(TransferFromShopType value) {
        this.transferFromShop = value;
    }

    public ActWriteOffTypeV4 getActWriteOffV4() {
        return actWriteOffV4;
    }

    public void setActWriteOffV4(ActWriteOffTypeV4 value) {
        this.actWriteOffV4 = value;
    }

    public ActWriteOffShopTypeV2 getActWriteOffShopV2() {
        return actWriteOffShopV2;
    }

    public void setActWriteOffShopV2(ActWriteOffShopTypeV2 value) {
        this.actWriteOffShopV2 = value;
    }

    public ActFixBarCode getActFixBarCode() {
        return actFixBarCode;
    }

    public void setActFixBarCode(ActFixBarCode value) {
        this.actFixBarCode = value;
    }

    public ActUnFixBarCode getActUnFixBarCode() {
        return actUnFixBarCode;
    }

    public void setActUnFixBarCode(ActUnFixBarCode value) {
        this.actUnFixBarCode = value;
    }

    public RequestRepealACO getRequestRepealACO() {
        return requestRepealACO;
    }

    public void setRequestRepealACO(RequestRepealACO value) {
        this.requestRepealACO = value;
    }

    public RequestRepealAWO getRequestRepealAWO() {
        return requestRepealAWO;
    }

    // With FIELD access, JAXB binds the annotated fields directly and ignores these accessors. A
    // new document kind therefore needs its own annotated field; a getter and setter alone would
    // not put it in the XML.
    public void setRequestRepealAWO(RequestRepealAWO value) {
        this.requestRepealAWO = value;
    }

    // Exposes the recorded position to JAXB and to error reporting; it returns null unless this
    // body was unmarshalled with the locator filled.
    @Override
    public Locator sourceLocation() {
        return locator;
    }

    @Override
    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }
}
