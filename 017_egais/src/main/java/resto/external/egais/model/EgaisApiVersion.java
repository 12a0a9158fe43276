package resto.external.egais.model;

import org.jetbrains.annotations.NotNull;

import resto.db.DataClassEntityField;
import resto.db.hibernate.type.EnumeratedAsString;
import resto.external.egais.dto.generated.FormatType;
import resto.utils.log4j.RestoLogger;

/**
 * Версия API накладной.
 */
@DataClassEntityField
public enum EgaisApiVersion implements EnumeratedAsString {

  /**
   * Внутренний формат накладной первой версии.
   * Должен соответствовать {@link FormatType#WAY_BILL}.
   */
  V1(FormatType.WAY_BILL.value()),

  /**
   * Внутренний формат накладной второй версии.
   * Должен соответствовать {@link FormatType#WAY_BILL_V_2}.
   */
  V2(FormatType.WAY_BILL_V_2.value()),

  /**
   * Внутренний формат накладной третьей версии.
   * Должен соответствовать {@link FormatType#WAY_BILL_V_3}.
   */
  V3(FormatType.WAY_BILL_V_3.value()),

  /**
   * Внутренний формат накладной четвертой версии.
   * Должен соответствовать {@link FormatType#WAY_BILL_V_4}.
   */
  V4(FormatType.WAY_BILL_V_4.value());

  private static final RestoLogger LOG = RestoLogger.getLogger();

  /**
   * Column length for the stored constant name; the constant names stay well under 10 characters,
   * and any new constant must fit as well.
   */
  public static final int MAX_LENGTH = 10;

  /** Внешнее обозначение версии. */
  @NotNull
  private final String egaisCode;

  /**
   * Each constant keeps the external code of its matching EGAIS waybill format, so the order and
   * pairing with FormatType must stay aligned.
   */
  EgaisApiVersion(@NotNull String egaisCode) {
    this.egaisCode = egaisCode;
  }

  /**
   * Обозначение внутреннего формата для передачи документов в ЕГАИС.
   *
   * @return обозначение внутреннего формата для передачи документов в ЕГАИС
   */
  @NotNull
  public String getEgaisCode() {
    return egaisCode;
  }
}
