package ru.bralevan.lovehunter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;

/**
 * Another player of a test, on its own socket.io connection to the game server stand-in: it
 * emits events and keeps the first argument of each event it listens to.
 */
public class OtherPlayer {
    private final Socket socket;
    private final Map<String, BlockingQueue<Object>> received = new HashMap<>();

    /**
     * Event listeners are registered before connect, so nothing that arrives right after init is
     * missed.
     */
    public OtherPlayer(String userId, String... events) throws Exception {
        socket = IO.socket(BuildConfig.server("https://api.example/notify"));
        for (String event : events) {
            BlockingQueue<Object> queue = new LinkedBlockingQueue<>();
            received.put(event, queue);
            // An event with no arguments queues "" because LinkedBlockingQueue refuses null.
            socket.on(event, args -> queue.add(args.length > 0 ? args[0] : ""));
        }
        CountDownLatch ready = new CountDownLatch(1);
        socket.on(Socket.EVENT_CONNECT, args -> socket.emit("init", userId, (Ack) ack -> ready.countDown()));
        socket.connect();
        // The await result is ignored: if init is not acknowledged within 10 s, the constructor
        // still returns.
        ready.await(10, TimeUnit.SECONDS);
    }

    public void emit(String event, Object data) {
        socket.emit(event, data);
    }

    /** The next argument of the event, or null after 10 s. */
    public Object next(String event) throws InterruptedException {
        // An event not named in the constructor has no queue, so this throws NullPointerException.
        return received.get(event).poll(10, TimeUnit.SECONDS);
    }

    public void close() {
        socket.disconnect();
    }
}
