package tools.rabbitmq;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.NotNull;

/**
 * Channels of a RabbitMQ connection and the answers sent through them.
 */
public final class RabbitMqUtils {

    private RabbitMqUtils() {
    }

    /**
     * A new channel of the connection.
     *
     * @throws IOException when the connection has no channel left or is closed
     */
    @NotNull
    public static Channel createChannel(@NotNull Connection connection) throws IOException {
        final Channel channel = connection.createChannel();
        if (channel == null) {
            throw new IOException("RabbitMQ connection has no free channel");
        }
        return channel;
    }

    /**
     * Sends an answer to the queue (through the default exchange) with the correlation id of the
     * request, on a channel of its own.
     */
    public static void sendResponse(@NotNull Connection connection, @NotNull String queue, @NotNull String correlationId,
                                    @NotNull byte[] body) throws IOException, TimeoutException {
        final Channel channel = createChannel(connection);
        try {
            final AMQP.BasicProperties properties = new AMQP.BasicProperties.Builder()
                    .correlationId(correlationId)
                    .contentEncoding("UTF-8")
                    .build();
            channel.basicPublish("", queue, properties, body);
        } finally {
            channel.close();
        }
    }
}
