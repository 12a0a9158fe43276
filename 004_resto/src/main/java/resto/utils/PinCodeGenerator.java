package resto.utils;

import java.util.Collection;
import java.util.function.BiFunction;
import java.util.stream.IntStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

import resto.RestoException;
import resto.utils.log4j.RestoLogger;

public class PinCodeGenerator {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    //компараторы пинкодов для случаев, когда они равны полностью и когда часть одного совпадает с началом другого
    public static final BiFunction<String, String, PinCodeComparatorResult> FULLY_EQUALS_PIN_CODE_COMPARATOR =
            (pin1, pin2) -> {

                if (StringUtils.hasText(pin1) && StringUtils.hasText(pin2)) {
                    if (pin1.equals(pin2)) {
                        return PinCodeComparatorResult.PIN_CODES_EQUALS;
                    } else {
                        return PinCodeComparatorResult.PIN_CODES_NOT_EQUALS;
                    }
                } else {
                    return PinCodeComparatorResult.PIN_CODES_NOT_EQUALS;
                }
            };


    public static final BiFunction<String, String, PinCodeComparatorResult> WITH_PARTIAL_EQUALS_PIN_CODE_COMPARATOR =
            (pin1, pin2) -> {

                if (StringUtils.hasText(pin1) && StringUtils.hasText(pin2)) {
                    if (pin1.length() == pin2.length()) {
                        if (pin1.equals(pin2)) {
                            return PinCodeComparatorResult.PIN_CODES_EQUALS;
                        }
                    } else {
                        String longPin = pin1.length() > pin2.length() ? pin1 : pin2;
                        String shortPin = pin1.length() > pin2.length() ? pin2 : pin1;
                        if (longPin.startsWith(shortPin)) {
                            return PinCodeComparatorResult.PART_OF_PIN_CODES_EQUALS;
                        }
                    }
                    return PinCodeComparatorResult.PIN_CODES_NOT_EQUALS;
                } else {
                    return PinCodeComparatorResult.PIN_CODES_NOT_EQUALS;
                }
            };


    private static final int PIN_GENERATION_COEFF_1 = 3; //Дефолтные коэффициенты,
    private static final int PIN_GENERATION_COEFF_2 = 5; //необходимые для генерации пинов
    private static final int MAX_ATTEMPTS = 20; //максимальное количество попыток создать пин-код
    private static final int MIN_GENERATED_PIN_LENGTH = 4; //минимальная допустимая длина пинкода
    private static final int MAX_PIN_LENGTH = 8;  //Максимально допустимая длина пин-кода

    private Collection<String> knownPins; //набор выданных ранее пинов
    private BiFunction<String, String, PinCodeComparatorResult> pinsEqualComparator; //компаратор пинов
    private boolean throwExceptionIfCannotGeneratePin; //должен ли генератор выбрасывать экспепшен, если пин не получается сгенерировать
    private int minimalPinLength; //минимально допустимая длина пин-кода

    public PinCodeGenerator(@NotNull Collection<String> knownPins,
                            @Nullable BiFunction<String, String, PinCodeComparatorResult> pinsEqualComparator,
                            boolean throwExceptionIfCannotGeneratePin,
                            int minimalPinLength) {
        this.knownPins = knownPins;
        this.pinsEqualComparator = pinsEqualComparator != null ? pinsEqualComparator : FULLY_EQUALS_PIN_CODE_COMPARATOR;
        this.throwExceptionIfCannotGeneratePin = throwExceptionIfCannotGeneratePin;
        this.minimalPinLength = minimalPinLength;
    }

    /**
     * Генерация нового пинкода
     */
    public String generatePin() {
        int attempts = 1;
        do {
            // The PIN length grows with the number of PINs already issued, so the chance of a
            // collision stays bounded.
            String pin = generateRandomPin(knownPins.size());  //1. генерируем случайный ПИН
            // With the partial comparator, a PIN that is a prefix of a known PIN is also rejected,
            // or one that starts with a known PIN.
            if (!knownPins.stream().anyMatch(knownPin -> pinsEqualComparator.apply(knownPin, pin) !=
                    PinCodeComparatorResult.PIN_CODES_NOT_EQUALS)) {    //2. если он не равен ни одному из существующих, то ...
                return pin;                                             //3. ... используем это значение
            }
        } while (++attempts <= MAX_ATTEMPTS);

        // Logs how many known PINs there are of each length, to explain why generation failed.
        IntStream.range(getMinGeneratedPinLength(), MAX_PIN_LENGTH + 1).boxed().forEach(pinLength -> {
            long pinCount = knownPins.stream().filter(knownPin -> knownPin.length() == pinLength).count();
            if (pinCount > 0) {
                LOG.info(String.format("PIN length: %d; user(s) count: %d", pinLength, pinCount));
            }
        });

        if (throwExceptionIfCannotGeneratePin) {
            throw RestoException.format("Unable to generate pin code.");
        } else {
            // "0" is returned on failure when exceptions are turned off.
            return "0";
        }
    }

    private int getMinGeneratedPinLength() {
        return Math.max(minimalPinLength, MIN_GENERATED_PIN_LENGTH);
    }

    /**
     * Попытка сгенерировать новый ПИН с заданным количеством существующих пинов
     *
     * @param knownPinsCount количество уже существующих пинов
     * @return новый случайный ПИН
     */
    private String generateRandomPin(int knownPinsCount) {
        //берем пятую часть от количества пинов и логарифмируем. если пинов нет, то берем 0
        int pinExponent = (int) Math.floor(knownPinsCount == 0 ? 0 : StrictMath.log10(knownPinsCount / PIN_GENERATION_COEFF_2));

        //первые 3 цифры в пине всегда есть, затем количество цифр увеличивается по логарифмическому закону
        int uncheckedPinLength = pinExponent + PIN_GENERATION_COEFF_1;
        // The length is kept between max(minimalPinLength, 4) and 8; 8 digits fits in an int bound
        // of 10^8.
        int pinLength = Math.min(Math.max(uncheckedPinLength, getMinGeneratedPinLength()), MAX_PIN_LENGTH);
        int maxPinValue = (int) StrictMath.pow(10, pinLength);
        int pin = RandomUtils.NON_BLOCKING_SECURE_RANDOM.nextInt(maxPinValue);

        //В любом случае используем длину сгенерированного пин-кода
        return String.format("%0" + pinLength + "d", pin);
    }
}
