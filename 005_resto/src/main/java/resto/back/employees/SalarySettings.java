package resto.back.employees;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;

/**
 * How the salaries of the employees are counted, as the corporation sets it; kept in the settings
 * of the restaurant.
 */
@DataClassEntityField
public class SalarySettings {

    /**
     * Has no fields, so all instances are alike.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    public SalarySettings() {
    }
}
