/*
 * Declares two constants, REQUEST and RESPONSE, under @DataClass.
 */
package resto.franchise.dto;

import resto.db.DataClass;

@DataClass
public enum PingMessageType {
  REQUEST,
  RESPONSE
}
