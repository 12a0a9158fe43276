/*
 * Per-request settings: whether a license is required and how processing relates to startup.
 */
package resto.core;

public interface RequestProcessingInfo {

    boolean isLicenseRequired();

    RequestProcessingType getProcessingType();
}
