// Backend stand-in (see Backend.java): its MQTT client.
package stubs.backend;

import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.function.BiConsumer;

/**
 * The server's MQTT client (the served Paho client) on the broker whose URL is its setting. It
 * publishes to the large screens' topics and hears their shadow reports on
 * $shadow/operation/{product}/{device}.
 */
class MqttPush {
    private final MqttAsyncClient client;

    MqttPush(String brokerUrl, BiConsumer<String, String> onShadowReport) throws Exception {
        client = new MqttAsyncClient(brokerUrl, "miitee-backend-" + System.nanoTime(), new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setAutomaticReconnect(true);
        options.setCleanSession(true);
        options.setMaxInflight(1000);
        client.connect(options).waitForCompletion(10_000);
        client.subscribe("$shadow/operation/+/+", 1, (topic, message) ->
                onShadowReport.accept(topic, new String(message.getPayload(), StandardCharsets.UTF_8))).waitForCompletion(10_000);
    }

    /** Does not wait for the broker: callers hold the server's lock. */
    void publish(String topic, String payload) {
        try {
            client.publish(topic, new MqttMessage(payload.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            System.err.println("backend: MQTT publish to " + topic + " failed: " + e);
        }
    }

    void close() {
        try {
            client.disconnect().waitForCompletion(2_000);
            client.close();
        } catch (Exception ignored) {
        }
    }
}
