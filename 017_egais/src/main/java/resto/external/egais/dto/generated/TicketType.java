/*
 * Binds a ticket from the state system for JAXB through field access. Its fields are written in
 * the propOrder sequence: RegID, DocType, then Result or OperationResult. The nested
 * OperationResult class holds the name, conclusion, comment and time of the operation. A reader
 * finds out which kind of ticket arrived by checking which of the two result fields is non-null.
 */
package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.xml.sax.Locator;

/**
 * Receipt of a document by the state system (Result) or the outcome of its processing
 * (OperationResult); DocType names the document that the ticket answers.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TicketType", namespace = "http://fsrar.ru/WEGAIS/Ticket", propOrder = {
    "regID",
    "docType",
    "result",
    "operationResult"
})
public class TicketType implements Locatable {

    // Only the children that the server reads are bound; the others (TicketDate, Identity,
    // DocId, TransportId, DocHash) are skipped when a ticket is read.
    @XmlElement(name = "RegID", namespace = "http://fsrar.ru/WEGAIS/Ticket")
    protected String regID;
    // Required by the schema; with RegID it identifies the answered document.
    @XmlElement(name = "DocType", namespace = "http://fsrar.ru/WEGAIS/Ticket", required = true)
    protected String docType;
    // Result and OperationResult are a choice: a ticket carries one of them.
    @XmlElement(name = "Result", namespace = "http://fsrar.ru/WEGAIS/Ticket")
    protected TicketResultType result;
    // Holds the nested class below, not a plain value; null when the ticket carries Result.
    @XmlElement(name = "OperationResult", namespace = "http://fsrar.ru/WEGAIS/Ticket")
    protected OperationResult operationResult;
    // Marked transient for XML; JAXB sets it to where the ticket element began in the input.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    public String getRegID() {
        return regID;
    }

    public void setRegID(String value) {
        this.regID = value;
    }

    public String getDocType() {
        return docType;
    }

    public void setDocType(String value) {
        this.docType = value;
    }

    // Null when the ticket carried OperationResult instead, so check it before use.
    public TicketResultType getResult() {
        return result;
    }

    public void setResult(TicketResultType value) {
        this.result = value;
    }

    // Null for a receipt ticket; test for null before reading its children.
    public OperationResult getOperationResult() {
        return operationResult;
    }

    public void setOperationResult(OperationResult value) {
        this.operationResult = value;
    }

    @Override
    public Locator sourceLocation() {
        return locator;
    }

    @Override
    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

    // Outcome of the operation that the ticket answers (its children are in xs:all).
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {

    })
    public static class OperationResult implements Locatable {

        // Free-text name of the operation; the schema requires it, but nothing here enforces that.
        @XmlElement(name = "OperationName", namespace = "http://fsrar.ru/WEGAIS/Ticket", required = true)
        protected String operationName;
        // This child element is also named OperationResult, so the XML nests OperationResult
        // inside OperationResult. Its text is bound to the ConclusionType enum as a schema string.
        @XmlElement(name = "OperationResult", namespace = "http://fsrar.ru/WEGAIS/Ticket", required = true)
        @XmlSchemaType(name = "string")
        protected ConclusionType operationResult;
        // Required in the schema, yet it stays null when the element is missing.
        @XmlElement(name = "OperationComment", namespace = "http://fsrar.ru/WEGAIS/Ticket", required = true)
        protected String operationComment;
        // Unlike the date-only fields that use Adapter2, this dateTime value goes through
        // Adapter1, so the time of day is kept too.
        @XmlElement(name = "OperationDate", namespace = "http://fsrar.ru/WEGAIS/Ticket", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter1 .class)
        @XmlSchemaType(name = "dateTime")
        protected Date operationDate;
        // Records where this nested element was read; it is not marshalled.
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        public String getOperationName() {
            return operationName;
        }

        public void setOperationName(String value) {
            this.operationName = value;
        }

        public ConclusionType getOperationResult() {
            return operationResult;
        }

        public void setOperationResult(ConclusionType value) {
            this.operationResult = value;
        }

        public String getOperationComment() {
            return operationComment;
        }

        public void setOperationComment(String value) {
            this.operationComment = value;
        }

        public Date getOperationDate() {
            return operationDate;
        }

        public void setOperationDate(Date value) {
            this.operationDate = value;
        }

        @Override
        public Locator sourceLocation() {
            return locator;
        }

        @Override
        public void setSourceLocation(Locator newLocator) {
            locator = newLocator;
        }
    }
}
