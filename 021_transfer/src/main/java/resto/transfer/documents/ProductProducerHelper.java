/*
 * Decides which producer of a product an external invoice line refers to, from the legal-entity
 * name, INN, KPP and alcohol category code given on the line. A missing producer name is settled
 * early: nothing is needed for a non-alcoholic product, and a sole producer is taken as the
 * default. Otherwise every problem with the inputs is collected as a localized message. Only when
 * no problems are found are the product's producers matched against the three identifiers. Any
 * outcome other than a producer or null ends in an exception, so callers get a result only for an
 * unambiguous match.
 */
package resto.transfer.documents;

import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.DisplayableException;
import resto.RestoException;
import resto.back.store.Product;
import resto.front.User;
import resto.utils.log4j.RestoLogger;

import static java.lang.String.format;
import static java.util.stream.Collectors.toList;
import static org.apache.commons.lang3.StringUtils.isBlank;
import static resto.localization.LocalizationUtil.getMessage;
import static resto.localization.generated.RestoServerErrors.*;

public class ProductProducerHelper {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * @exception DisplayableException если не удалось однозначно определить производителя
     */
    @Nullable
    public static User resolveProducerOfProduct(
        @Nullable String documentNumber, @NotNull Product product,
        @Nullable String producerJurPersonName, @Nullable String producerJurPersonInn,
        @Nullable String producerJurPersonKpp, @Nullable String alcoCategoryCode
    ) throws DisplayableException {

        List<String> alcoholValidationMessages = new ArrayList<>();

        List<User> allProductProducers = product.getProducersOrdered();

        if (producerJurPersonName == null) {
            // A category code without a producer name is rejected at once, even for products that
            // have no alcohol class.
            if (StringUtils.trimToNull(alcoCategoryCode) != null) {
                throw DisplayableException.error(NoProducerJPNameInExternalInvoiceItemWitnAlcoholClassCode, product.getName(), alcoCategoryCode);
            }
            if (product.getAlcoholClass() == null) {
                // для неалкогольных продуктов производитель не обязателен
                return null;
            }
            if (allProductProducers.size() == 1) {
                // The debug guard keeps the String.format cost off the normal path.
                if (LOG.isDebugEnabled()) LOG.debug(format("Document %s: using default producer for product %s: %s", documentNumber, product, allProductProducers.get(0)));
                return allProductProducers.get(0);
            }
            if (LOG.isDebugEnabled()) LOG.debug(format("Document %s: continuing validation since product %s have not exactly one producer: %s", documentNumber, product, allProductProducers));
        }

        if (allProductProducers.isEmpty()) {
            alcoholValidationMessages.add(
                getMessage(NoProducerInProduct, product.getName())
            );
        }

        if (StringUtils.trimToNull(producerJurPersonName) == null) {
            alcoholValidationMessages.add(
                getMessage(NoProducerJPNameInExternalInvoiceItem, product.getName())
            );
        }

        if (StringUtils.trimToNull(producerJurPersonInn) == null) {
            alcoholValidationMessages.add(
                getMessage(NoInnInExternalInvoiceItem, producerJurPersonName, product.getName())
            );
        }

        if (StringUtils.trimToNull(producerJurPersonKpp) == null) {
            alcoholValidationMessages.add(
                getMessage(NoKppInExternalInvoiceItem, producerJurPersonName, product.getName())
            );
        }

        if (StringUtils.trimToNull(alcoCategoryCode) == null) {
            alcoholValidationMessages.add(
                    getMessage(NoAlcoCategoryCodeInExternalInvoiceItem, product.getName())
            );
        }

        // The category code is compared exactly, not trimmed, so " 200" against "200" is reported
        // as a mismatch. Null on both sides (non-alcoholic product, no code) passes this check,
        // but the blank-code check above has already added a message in that case.
        String alcoholCode = product.getAlcoholClass() == null ? null : product.getAlcoholClass().getCode();
        if (!Objects.equals(alcoCategoryCode, alcoholCode)) {
            alcoholValidationMessages.add(
                    getMessage(AlcoholClassCodeNotMatch, alcoCategoryCode, alcoholCode, product.getName())
            );
        }

        // Producers are only matched when every input is present and consistent, so the match
        // messages never mix with the validation messages.
        if (alcoholValidationMessages.isEmpty()) {
            // A lenient match needs any one of the three identifiers to agree, while the strict
            // match below needs all three. Inputs are trimmed, but the producer's stored values
            // are compared as they are.
            List<User> lenientMatchedProducers = allProductProducers.stream()
                    .filter(p -> StringUtils.trimToEmpty(producerJurPersonName).equals(p.getName())
                            || StringUtils.trimToEmpty(producerJurPersonInn).equals(p.getTaxpayerIdNumber())
                            || StringUtils.trimToEmpty(producerJurPersonKpp).equals(p.getAccountingReasonCode()))
                    .collect(toList());

            List<User> strictMatchedProducers = allProductProducers.stream()
                    .filter(p -> StringUtils.trimToEmpty(producerJurPersonName).equals(p.getName())
                            && StringUtils.trimToEmpty(producerJurPersonInn).equals(p.getTaxpayerIdNumber())
                            && StringUtils.trimToEmpty(producerJurPersonKpp).equals(p.getAccountingReasonCode()))
                    .collect(toList());

            if (strictMatchedProducers.size() == 1) {
                // ниодной ошибки и один строгое соответствие
                return strictMatchedProducers.get(0);
            }

            if (strictMatchedProducers.size() > 1) {
                alcoholValidationMessages.add(
                        getMessage(DuplicateProducerInProduct, product.getName(), producerJurPersonName)
                );

            } else if (lenientMatchedProducers.size() == 1) {
                User producer = lenientMatchedProducers.get(0);
                if (!Objects.equals(producerJurPersonName, producer.getName())) {
                    alcoholValidationMessages.add(
                        getMessage(ProducerJPNameNotMatch, producerJurPersonName, producer.getName(), product.getName())
                    );
                }

                if (!Objects.equals(producerJurPersonKpp, producer.getAccountingReasonCode())) {
                    alcoholValidationMessages.add(
                        getMessage(ProducerKppNotMatch, producerJurPersonKpp, producer.getAccountingReasonCode(), product.getName())
                    );
                }
                if (!Objects.equals(producerJurPersonInn, producer.getTaxpayerIdNumber())) {
                    alcoholValidationMessages.add(
                        getMessage(ProducerInnNotMatch, producerJurPersonInn, producer.getTaxpayerIdNumber(), product.getName())
                    );
                }

            } else {
                alcoholValidationMessages.add(
                    getMessage(NoProducerMatchesProducerInProduct, product.getName(), producerJurPersonName, producerJurPersonInn, producerJurPersonKpp)
                );
            }
        }

        // Built on every failing path. It is the cause attached to the displayable error, and it
        // is thrown on its own when no message was collected.
        RestoException detailsException = RestoException.format(
                "Document %s: cannot choose producer of %s using params (%s, %s, %s) from following: %s",
                documentNumber, product, producerJurPersonName, producerJurPersonInn, producerJurPersonKpp, product.getProducersOrdered());

        String message = Joiner.on("\n").join(alcoholValidationMessages);

        if (isBlank(message)) {
            // если для этого случая у нас нет подходящего сообщения - бросаем более общее исключение
            throw detailsException;
        }

        // All collected messages are shown together, one per line, rather than only the first.
        throw new DisplayableException(message, detailsException);
    }

}
