/*
 * Holds the JSON media type with an explicit UTF-8 charset for the API resources.
 */
package resto.api.v1;

import javax.ws.rs.core.MediaType;

public class ApiDeliveryConstants {
  public static final String APPLICATION_JSON_UTF_8 = MediaType.APPLICATION_JSON + "; " + "charset=UTF-8";
}
