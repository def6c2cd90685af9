package com.ixnevio.pushNotice;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * UDP client of the push server. Each datagram is UTF-8 text, its fields separated by "|", the
 * first field its type: 1 login ("1|user" up, "1|ok" or "1|fail" down), 0 ping ("0|user" up,
 * "0|ok" or "0|relogin" down), 4 message ("4|id|userid|text" down), 5 acknowledgement
 * ("5|id|userid" up). One thread receives and hands each datagram to the handler of its type;
 * when nothing arrives for a ping interval it sends a ping.
 */
public class PushNoticeClient {

	public static final int PING_INTERVAL = 30 * 1000;

	private static PushNoticeClient intence;

	private final DatagramSocket socket;
	private final InetAddress address;
	private final int port;
	private final String userName;
	private final Map<Integer, PacketHandler> handlers = new HashMap<Integer, PacketHandler>();
	private volatile boolean run = true;

	private PushNoticeClient(String ip, int port, String userName) throws SocketException, UnknownHostException {
		this.address = InetAddress.getByName(ip);
		this.port = port;
		this.userName = userName;
		this.socket = new DatagramSocket();
		socket.setSoTimeout(PING_INTERVAL);
		Thread receiver = new Thread(new Runnable() {
			@Override
			public void run() {
				receive();
			}
		}, "push-receive");
		receiver.setDaemon(true);
		receiver.start();
	}

	/**
	 * Replaces the running client, if any, with one for this server and user.
	 */
	public static synchronized void init(String ip, int port, String userName) throws SocketException, UnknownHostException {
		if (intence != null) {
			intence.setRun(false);
		}
		intence = new PushNoticeClient(ip, port, userName);
	}

	public static PushNoticeClient getIntence() {
		return intence;
	}

	public void setHandler(int type, PacketHandler handler) {
		handlers.put(type, handler);
	}

	public void login() {
		send("1|" + userName);
	}

	public void reLogin() {
		login();
	}

	public void backMessage(String id, long userid) {
		send("5|" + id + "|" + userid);
	}

	public void setRun(boolean run) {
		this.run = run;
		if (!run) {
			socket.close();
		}
	}

	private void send(final String text) {
		// Sent off the calling thread: the service calls from the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					byte[] data = text.getBytes(StandardCharsets.UTF_8);
					socket.send(new DatagramPacket(data, data.length, address, port));
				} catch (IOException e) {
					Log.d("udp", "send failed: " + e);
				}
			}
		}).start();
	}

	private void receive() {
		byte[] buffer = new byte[8192];
		while (run) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				String[] fields = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).split("\\|", 4);
				PacketHandler handler = handlers.get(Integer.parseInt(fields[0]));
				if (handler != null) {
					handler.handle(fields);
				}
			} catch (SocketTimeoutException e) {
				send("0|" + userName);
			} catch (IOException e) {
				if (run) {
					Log.d("udp", "receive failed: " + e);
				}
			} catch (RuntimeException e) {
				Log.d("udp", "bad datagram: " + e);
			}
		}
	}
}
