// Stub of the UDP push server (the real one can't be had here), speaking PushNoticeClient's
// protocol: it answers logins ("1|user" -> "1|ok") and pings ("0|user" -> "0|ok", or "0|relogin"
// for a user it doesn't know), pushes messages ("4|id|userid|text") and prints acknowledgements
// ("5|id|userid"). Each line on standard input "user text" pushes text to that logged-in user,
// under a new id, or "user #id text" under the given id. Run it with
//   java stubs/server/stubserver/PushServer.java [port]      (default 8702)
package stubserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushServer {

    private final DatagramSocket socket;
    private final Map<String, SocketAddress> users = new HashMap<>();
    private final List<String> acks = new ArrayList<>();
    private int nextId = 1;

    public PushServer(int port) throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread receiver = new Thread(this::receive, "push-server");
        receiver.setDaemon(true);
        receiver.start();
    }

    public static void main(String[] args) throws IOException {
        PushServer server = new PushServer(args.length > 0 ? Integer.parseInt(args[0]) : 8702);
        System.out.println("Push server on udp 127.0.0.1:" + server.port());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] parts = line.trim().split(" ", 2);
            if (parts.length == 2) {
                boolean withId = parts[1].startsWith("#") && parts[1].contains(" ");
                String id = withId ? parts[1].substring(1, parts[1].indexOf(' ')) : null;
                System.out.println(server.push(parts[0], id, withId ? parts[1].substring(parts[1].indexOf(' ') + 1) : parts[1]));
            }
        }
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** Sends text to a logged-in user; id null takes a new one. */
    public synchronized String push(String user, String id, String text) throws IOException {
        SocketAddress address = users.get(user);
        if (address == null) {
            return "Push: " + user + " is not logged in";
        }
        String messageId = id == null ? String.valueOf(nextId++) : id;
        send("4|" + messageId + "|" + user + "|" + text, address);
        return "Push: sent " + messageId + " to " + user;
    }

    public synchronized boolean isLoggedIn(String user) {
        return users.containsKey(user);
    }

    /** The acknowledgements so far, each "id|userid". */
    public synchronized List<String> acks() {
        return new ArrayList<>(acks);
    }

    public void close() {
        socket.close();
    }

    private void receive() {
        byte[] buffer = new byte[8192];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                String[] fields = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).split("\\|", 3);
                synchronized (this) {
                    switch (fields[0]) {
                        case "1":
                            users.put(fields[1], packet.getSocketAddress());
                            System.out.println("Push: login " + fields[1]);
                            send("1|ok", packet.getSocketAddress());
                            break;
                        case "0":
                            send(users.containsKey(fields[1]) ? "0|ok" : "0|relogin", packet.getSocketAddress());
                            break;
                        case "5":
                            acks.add(fields[1] + "|" + fields[2]);
                            System.out.println("Push: ack " + fields[1] + " from " + fields[2]);
                            break;
                        default:
                            System.out.println("Push: unknown datagram " + fields[0]);
                    }
                }
            } catch (IOException | RuntimeException e) {
                if (!socket.isClosed()) {
                    System.out.println("Push: " + e);
                }
            }
        }
    }

    private void send(String text, SocketAddress address) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(data, data.length, address));
    }
}
