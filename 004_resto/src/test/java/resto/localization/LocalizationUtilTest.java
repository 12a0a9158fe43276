package resto.localization;

import org.junit.Test;

import resto.localization.generated.RestoOlapResources;

import static org.junit.Assert.assertEquals;

public class LocalizationUtilTest {

    /**
     * A key that is no Java identifier is given to its constant explicitly, and only getResId has it.
     */
    @Test
    public void messageIsLookedUpByTheGeneratedKey() {
        assertEquals("salesOlapConfig_Bonus.Sum", LocalizationUtil.getMessage(RestoOlapResources.salesOlapConfig_Bonus_Sum));
    }
}
