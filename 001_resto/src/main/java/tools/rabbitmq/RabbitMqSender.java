package tools.rabbitmq;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.RestoProperties;

/**
 * Sends a message to a queue and waits for the answer with its correlation id on the reply queue.
 */
public class RabbitMqSender {

    public RabbitMqSender(@NotNull RestoProperties restoProperties) {
    }

    /**
     * Sends the message (with the reply queue and an expiration of {@code timeToLive} ms) and waits
     * at most {@code timeToLive} ms for the answer; the queues are declared (not durable) if they are
     * missing. A failure or no answer in time is a {@link RestoException} with the cause.
     */
    @NotNull
    public String sendRequestAndReceiveResponse(@NotNull Connection connection, @NotNull String destination,
                                                @NotNull String message, long timeToLive, @NotNull String replyQueue) {
        Channel channel = null;
        try {
            channel = RabbitMqUtils.createChannel(connection);
            channel.queueDeclare(destination, false, false, false, null);
            if (!destination.equals(replyQueue)) {
                channel.queueDeclare(replyQueue, false, false, false, null);
            }
            final String correlationId = UUID.randomUUID().toString();
            final RabbitMqConsumerWithTimeout consumer = new RabbitMqConsumerWithTimeout(channel, correlationId);
            final AMQP.BasicProperties properties = new AMQP.BasicProperties.Builder()
                    .correlationId(correlationId)
                    .replyTo(replyQueue)
                    .expiration(String.valueOf(timeToLive))
                    .build();
            channel.basicPublish("", destination, properties, message.getBytes(StandardCharsets.UTF_8));
            final String consumerTag = channel.basicConsume(replyQueue, true, consumer);
            try {
                return new String(consumer.getMessage((int) timeToLive), StandardCharsets.UTF_8);
            } finally {
                channel.basicCancel(consumerTag);
            }
        } catch (IOException | TimeoutException | InterruptedException e) {
            throw RestoException.wrap(e).format("RabbitMQ request to '%s' failed: %s", destination, e.getMessage());
        } finally {
            if (channel != null && channel.isOpen()) {
                try {
                    channel.close();
                } catch (IOException | TimeoutException ignored) {
                    // the channel is gone with its connection
                }
            }
        }
    }
}
