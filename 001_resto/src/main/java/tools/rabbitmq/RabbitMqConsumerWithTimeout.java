/*
 * Waits for one RabbitMQ reply that carries a given correlation id: the constructor takes the
 * semaphore's single permit, handleDelivery stores a matching body and releases the permit, and
 * getMessage waits a limited time for that permit before returning the body.
 */
package tools.rabbitmq;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;

import java.io.IOException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class RabbitMqConsumerWithTimeout extends DefaultConsumer {
    private String correlationId;
    private byte[] msg;
    private Semaphore semaphore = new Semaphore(1);

    public RabbitMqConsumerWithTimeout(Channel channel, String correlationId) throws InterruptedException {
        super(channel);
        this.correlationId = correlationId;
        // Taking the permit here makes getMessage block until a matching delivery releases it.
        semaphore.acquire();
    }

    @Override
    public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] body)
            throws IOException {
        String gotCorrelationId = properties.getCorrelationId();
        // Deliveries with a missing or different correlation id are ignored.
        if (gotCorrelationId != null) {
            if (gotCorrelationId.equals(this.correlationId)) {
                msg = body;
                semaphore.release();
            }
        }
    }

    public byte[] getMessage(int timeToLive) throws InterruptedException, TimeoutException{
        // timeToLive is in milliseconds, so 500 waits at most half a second before a
        // TimeoutException.
        if (semaphore.tryAcquire(timeToLive, TimeUnit.MILLISECONDS)) {
            return msg;
        } else {
            throw new TimeoutException("RabbitMQ: Response has not been received: timeout.");
        }
    }
}
