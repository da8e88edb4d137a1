package com.cyviro.kcp;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.baijiahulian.common.networkv2_ws.common.BJMessageBody;
import com.baijiahulian.common.networkv2_ws.common.BJNetworkClientListener;
import com.baijiahulian.common.networkv2_ws.common.BJNetworkClientState;
import com.baijiahulian.common.networkv2_ws.common.IBJNetworkClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BJKCPClientTest {
    /**
     * A thread-safe queue, polled with a timeout, collects the callbacks whichever thread makes
     * them.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final BJNetworkClientListener listener = new BJNetworkClientListener() {
        public void onStateChanged(IBJNetworkClient client, BJNetworkClientState s) { events.add("state " + s); }
        public void onFailure(IBJNetworkClient client, Exception e) { events.add("failure " + e.getMessage()); }
        public void onMessage(IBJNetworkClient client, String message) { events.add("message " + message); }
        public void onClose(IBJNetworkClient client) { events.add("close"); }
        public void onSentMessageFailure(IBJNetworkClient client, BJMessageBody body) {
            events.add("unsent " + body.getContent());
        }
    };

    private String next() throws InterruptedException {
        // Waits up to five seconds, then fails with a message instead of returning null.
        String event = events.poll(5, TimeUnit.SECONDS);
        assertNotNull("no event within 5 s", event);
        return event;
    }

    @Test
    public void connectsSendsReceivesAndCloses() throws Exception {
        try (DatagramSocket peer = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            // A five-second timeout makes a lost datagram fail the test instead of blocking it.
            peer.setSoTimeout(5000);
            BJKCPClient client = new BJKCPClient("kcp://127.0.0.1:" + peer.getLocalPort());
            assertEquals("BJKCPClient", client.getClientName());
            client.setListener(listener);
            client.connect();
            assertEquals("state Connecting", next());
            assertEquals("state Connected", next());

            client.sendMessage("你好");
            DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
            peer.receive(packet);
            assertEquals("你好", new String(packet.getData(), 0, packet.getLength(), UTF_8));
            byte[] reply = "收到".getBytes(UTF_8);
            // The reply goes to the address the client's datagram came from, which is the client's
            // own socket.
            peer.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
            assertEquals("message 收到", next());

            client.disconnect();
            assertEquals("state Offline", next());
            assertEquals("close", next());

            // The same client object connects a second time and must again report Connecting, then
            // Connected.
            client.setListener(listener);
            client.connect();
            assertEquals("state Connecting", next());
            assertEquals("state Connected", next());
            client.sendMessage("又来了");
            assertEquals("又来了", receive(peer));
            client.disconnect();
        }
    }

    @Test
    public void aMessageThatCannotBeSentIsReportedOnceAndLaterOnesStillGo() throws Exception {
        try (DatagramSocket peer = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            peer.setSoTimeout(5000);
            BJKCPClient client = new BJKCPClient("kcp://127.0.0.1:" + peer.getLocalPort());
            client.setListener(listener);
            client.connect();
            assertEquals("state Connecting", next());
            assertEquals("state Connected", next());

            // 70000 one-byte characters exceed the 65507-byte payload limit of a UDP datagram over
            // IPv4, so this message cannot be sent.
            client.sendMessage("x".repeat(70000));
            client.sendMessage("你好");
            // The short message sent right after it still arrives, and is received before the
            // failure for the long one is read from the queue.
            assertEquals("你好", receive(peer));
            assertTrue(next().startsWith("unsent xxx"));
            client.sendMessage("再见");
            assertEquals("再见", receive(peer));
            // isEmpty does not wait, so it catches only a second report made before this point.
            assertTrue("reported more than once", events.isEmpty());
            client.disconnect();
        }
    }

    @Test
    public void badSchemeIsReportedAsFailure() throws Exception {
        // Only the scheme is wrong here; the failure comes after Connecting and Offline, with the
        // message url error.
        BJKCPClient client = new BJKCPClient("tcp://127.0.0.1:1");
        client.setListener(listener);
        client.connect();
        assertEquals("state Connecting", next());
        assertEquals("state Offline", next());
        assertEquals("failure url error", next());

        try (DatagramSocket peer = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            peer.setSoTimeout(5000);
            // After a failed connect the client accepts a new address and connects normally.
            client.setAddress("kcp://127.0.0.1:" + peer.getLocalPort());
            client.connect();
            assertEquals("state Connecting", next());
            assertEquals("state Connected", next());
            client.sendMessage("到了");
            assertEquals("到了", receive(peer));
            client.disconnect();
        }
    }

    private static String receive(DatagramSocket peer) throws Exception {
        // A 1024-byte buffer holds the short messages used here; a longer datagram would be cut to
        // fit.
        DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
        peer.receive(packet);
        return new String(packet.getData(), 0, packet.getLength(), UTF_8);
    }
}
