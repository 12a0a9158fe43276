/*
 * Carries a delivery client's loaded positions to BrdDataLoadingService.getAllBrdData. For each
 * non-null revision, that method adds the customers or streets changed after it and copies the
 * matching local revision into the response. The customer pair and the street pair are
 * independent, so either may be null while the other is set.
 */
package resto.front.delivery.service;

import org.jetbrains.annotations.Nullable;

import resto.db.DataClass;

/**
 * What a delivery client already has of the customers and streets: the revisions it loaded them
 * to. A null revision asks for none of them.
 */
@DataClass
public class BrdDataLoadingRequest {

    /**
     * Passed to CustomerDao.getAllCustomers. Null skips customers and leaves the response's
     * customers local revision null.
     */
    @Nullable private Integer customersRevision;
    /**
     * The shown service only echoes this back in BrdDataLoadingResponse, and only when
     * customersRevision is set.
     */
    @Nullable private Long customersLocalRevision;
    /**
     * Passed to StreetDao.getAllStreets. Null skips streets and the streets local revision.
     */
    @Nullable private Integer streetsRevision;
    @Nullable private Long streetsLocalRevision;

    protected BrdDataLoadingRequest() {
    }

    protected BrdDataLoadingRequest(@Nullable Integer customersRevision, @Nullable Long customersLocalRevision,
                                    @Nullable Integer streetsRevision, @Nullable Long streetsLocalRevision) {
        this.customersRevision = customersRevision;
        this.customersLocalRevision = customersLocalRevision;
        this.streetsRevision = streetsRevision;
        this.streetsLocalRevision = streetsLocalRevision;
    }

    @Nullable
    public Integer getCustomersRevision() {
        return customersRevision;
    }

    @Nullable
    public Long getCustomersLocalRevision() {
        return customersLocalRevision;
    }

    @Nullable
    public Integer getStreetsRevision() {
        return streetsRevision;
    }

    @Nullable
    public Long getStreetsLocalRevision() {
        return streetsLocalRevision;
    }
}
