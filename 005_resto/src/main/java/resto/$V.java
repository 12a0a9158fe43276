package resto;

/**
 * Числовой идентификатор версии в формате [var-name]=[number].[number].[number].[number].[build-timestamp]
 */
public class $V
{
/**
 * Read by reflection in Version through the field name V; renaming the class or field makes the
 * current version fall back to the stub.
 */
public static String V = "9.2.7014.0.1749213870550";
}
