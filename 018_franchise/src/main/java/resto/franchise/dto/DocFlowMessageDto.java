/*
 * Carries replicated documents to one counteragent connection as the docFlowMessage XML root,
 * along with an optional replication wrapper. Construction runs the FranchiseMessageDto
 * constructor first, so the feature set is filled before any documents are added. As a
 * FranchiseEntityUpdateContext, it hands its document list and sender connection group to the
 * importing side through the two overridden methods.
 */
package resto.franchise.dto;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.Nullable;

import resto.franchise.importing.FranchiseEntityUpdateContext;

@XmlRootElement(name = "docFlowMessage")
@XmlAccessorType(XmlAccessType.FIELD)
public class DocFlowMessageDto extends FranchiseMessageDto implements FranchiseEntityUpdateContext {

    /**
     * Only production order documents and outgoing invoices are declared as element types for this
     * list, so the element name picks the class created on unmarshalling.
     */
    @XmlElementRefs(
            {
                    @XmlElementRef(type = ProductionOrderDocumentDto.class),
                    @XmlElementRef(type = OutgoingInvoiceDto.class)
            })
    private final Collection<ReplicationEntityDto> documents = Lists.newArrayList();

    @Nullable
    private ReplicationWrapperDto replicationWrapper;

    /**
     * No constructor sets this, so it is non-null only when unmarshalled XML supplied it.
     */
    @Nullable
    private CounteragentConnectionGroupDto connectionGroupFrom;

    private UUID connectionIdTo;

    @SuppressWarnings("NullableProblems")
    private DocFlowMessageDto() { }

    public DocFlowMessageDto(UUID connectionIdTo) {

        this.connectionIdTo = connectionIdTo;
    }

    public DocFlowMessageDto(UUID connectionIdTo, Collection<? extends ReplicationEntityDto> documents, @Nullable ReplicationWrapperDto replicationWrapper) {

        // Delegates first so connectionIdTo is set; a null documents argument then fails at
        // addAll.
        this(connectionIdTo);

        this.documents.addAll(documents);

        this.replicationWrapper = replicationWrapper;
    }

    /**
     * Returns the field itself, so changes a caller makes to the collection change this message.
     */
    public Collection<ReplicationEntityDto> getDocuments() {

        return documents;
    }

    @Nullable
    private CounteragentConnectionGroupDto getConnectionGroupFrom() {

        return connectionGroupFrom;
    }

    public UUID getConnectionIdTo() {

        return connectionIdTo;
    }

    @Override
    public CounteragentConnectionGroupDto getSingleCounteragentConnectionGroup() {

        return getConnectionGroupFrom();
    }

    @Override
    @Nullable
    public Collection<ReplicationEntityDto> getEntityDtoCollection() {

        return getDocuments();
    }

    @Nullable
    public ReplicationWrapperDto getReplicationWrapper() {
        return replicationWrapper;
    }
}
