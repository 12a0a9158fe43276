/*
 * Turns caller-supplied correlation ids into Guid values, or creates fresh random ones.
 * parseOrGenerateRequestId accepts any string: blank input gets a new random id, and a string of
 * the standard id length is parsed. Any other string, or one that fails to parse, becomes a named
 * Guid under a fixed prefix. newRequestIdIfNull reconciles an id from a header with one from an
 * XML body.
 */
package resto.rpc;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.db.Guid;
import resto.utils.RandomUtils;
import resto.utils.log4j.RestoLogger;

public class RequestCallIdHelper {
    private static final RestoLogger LOG=RestoLogger.getLogger();
    @NotNull
    public static Guid parseOrGenerateRequestId(@Nullable String externalCorrelationId) {
        if (StringUtils.isBlank(externalCorrelationId)){
            return newRequestId();
        }
        // Strings of any other length are never tried as UUIDs and are wrapped as a named id at
        // once.
        if (externalCorrelationId.length() !=Guid.ID_STR_LENGTH){
            return Guid.named("NamedRequestCallId:"+externalCorrelationId);
        }
        try {
            return Guid.parseUUID(externalCorrelationId);
        } catch (RuntimeException e){
            if (LOG.isTraceEnabled()){
                LOG.trace("",e);
            }
            return Guid.named("NamedRequestCallId:"+externalCorrelationId);
        }
    }

    @NotNull
    public static Guid newRequestIdIfNull(@Nullable String callIdHeader, @Nullable Guid callIdXml) {
        if (callIdHeader == null && callIdXml == null) {
            return newRequestId();
        } else if (callIdHeader == null) {
            return callIdXml;
        } else if (callIdXml == null) {
            // Unlike parseOrGenerateRequestId, this does not catch an exception from parseUUID, so
            // it reaches the caller.
            return Guid.parseUUID(callIdHeader);
        } else if (callIdHeader.equals(callIdXml.format())) {
            return callIdXml;
        } else {
            throw RestoException.format("Call id mismatch: %s != %s", callIdHeader, callIdXml);
        }
    }

    @NotNull
    public static Guid newRequestIdIfNull(@Nullable Guid id) {
        return id == null ? newRequestId() : id;
    }

    @NotNull
    public static Guid newRequestId() {
        return Guid.randomGuid(RandomUtils.NON_BLOCKING_SECURE_RANDOM);
    }
}
