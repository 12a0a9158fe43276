/*
 * Contract for RabbitMQ IikoBizCommand handlers, which may return null results.
 */
package resto.iikonet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IIikoBizMqRequestProcessor {
	@Nullable
	Object onRabbitMqMessage(@NotNull IikoBizCommand cmd);
	boolean isEnabledForChain();
	String getServiceName();
}
