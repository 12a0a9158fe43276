/*
 * Empty response type with no fields or methods of its own.
 */
package resto.iikonet.survey;

public class DeliveryOpinionResponse {
}
