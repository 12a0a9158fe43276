package resto.utils;

public enum PinCodeComparatorResult {
    /**
     * ПИНы различаются или один из них пустой
     */
    PIN_CODES_NOT_EQUALS, //ПИНы не равны
    PIN_CODES_EQUALS, //ПИНы совпадают
    PART_OF_PIN_CODES_EQUALS // более длинный ПИН начинается с более короткого
}
