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
    private Semaphore semaphore;


    /**
     * Constructor.
     * @param channel the channel to which this consumer is attached
     * @param correlationId the correlationId
     * @throws InterruptedException
     */
    public RabbitMqConsumerWithTimeout(Channel channel, String correlationId) throws InterruptedException {
        super(channel);
        // One permit, taken straight away below, so getMessage blocks until handleDelivery
        // releases it.
        semaphore = new Semaphore(1);
        this.correlationId = correlationId;
        semaphore.acquire();
    }

    @Override
    public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] body)
            throws IOException {
        String gotCorrelationId = properties.getCorrelationId();
        if (gotCorrelationId != null) {
            // Deliveries with no correlation id or a different one are ignored and never release
            // the permit.
            if (gotCorrelationId.equals(correlationId)) {
                // Set before release so the waiting getMessage sees this body.
                msg = body;
                semaphore.release();
            }
        }
    }

    /**
     * Getter of the retrieved message.
     * @param timeToLive timeout used to receive the response
     * @return the retrieved message
     * @throws InterruptedException
     * @throws TimeoutException
     */
    public byte[] getMessage(final int timeToLive) throws InterruptedException, TimeoutException {
        // Blocks until a matching delivery releases the permit or timeToLive milliseconds pass; a
        // zero or negative value returns at once. The permit is not given back, so a second call
        // waits for a second matching delivery.
        if (semaphore.tryAcquire(timeToLive, TimeUnit.MILLISECONDS)) {
            return msg;
        }
        throw new TimeoutException("RabbitMQ: Response has not been received: timeout.");
    }

}
