/*
 * Creates a named MethodCallSemaphore from settings held by the implementation.
 */
package resto.rpc;

import org.jetbrains.annotations.NotNull;

public interface SemaphoreBuilder {

    MethodCallSemaphore build(@NotNull String name);
}
