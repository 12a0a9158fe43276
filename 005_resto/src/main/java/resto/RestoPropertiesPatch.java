package resto;

import org.jetbrains.annotations.NotNull;

import resto.core.BaseSystemEnvironment;

/**
 * The settings object of the running server (the one the service locator hands out). It reads
 * exactly as RestoProperties does; a build that has to correct a setting overrides its getter here,
 * so callers keep asking for RestoProperties.
 */
public class RestoPropertiesPatch extends RestoProperties
{
    public RestoPropertiesPatch(@NotNull BaseSystemEnvironment environment)
    {
        // All reading of the environment is done in RestoProperties; this constructor only passes
        // the environment on.
        super(environment);
    }
}
