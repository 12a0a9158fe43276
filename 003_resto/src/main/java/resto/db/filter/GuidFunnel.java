/*
 * Feeds a Guid into a Guava hashing sink as its two 64-bit halves, least significant half first,
 * through one shared instance.
 */
package resto.db.filter;

import com.google.common.hash.Funnel;
import com.google.common.hash.PrimitiveSink;

import resto.db.Guid;

/**
 * @see Guid
 */
public enum  GuidFunnel implements Funnel<Guid> {
    INSTANCE;
    /**
     * Swapping the two putLong calls changes the hash of every Guid.
     */
    @Override
    public void funnel(Guid guid, PrimitiveSink into) {
        //noinspection UnstableApiUsage
        into.putLong(guid.getLeastSignificantBits()).putLong(guid.getMostSignificantBits());
    }
}
