// Stand-in for a game server: answers the UDP query protocol (handshake, full stat) on loopback
// from the values it is started with, and refuses (leaves unanswered) a full stat whose token it
// did not hand out.
package com.velmetro.stubs;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class GameServerStandIn implements Runnable {
	private final DatagramSocket socket;
	private final String hostName, version;
	private final int online, max;
	private final String[] names;
	private final Set<Integer> tokens = new HashSet<>();
	private final Random random = new Random();

	public GameServerStandIn(int port, String hostName, String version, int online, int max, String... names)
			throws Exception {
		socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
		this.hostName = hostName;
		this.version = version;
		this.online = online;
		this.max = max;
		this.names = names;
		Thread thread = new Thread(this, "game-server-" + getPort());
		thread.setDaemon(true);
		thread.start();
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public void close() {
		socket.close();
	}

	@Override
	public void run() {
		byte[] buffer = new byte[1500];
		while (!socket.isClosed()) {
			try {
				DatagramPacket in = new DatagramPacket(buffer, buffer.length);
				socket.receive(in);
				byte[] reply = answer(ByteBuffer.wrap(buffer, 0, in.getLength()));
				if (reply != null)
					socket.send(new DatagramPacket(reply, reply.length, in.getSocketAddress()));
			} catch (Exception e) {
				// closed, or a malformed request: go on with the next one
			}
		}
	}

	private byte[] answer(ByteBuffer request) {
		if (request.remaining() < 7 || request.get() != (byte) 0xFE || request.get() != (byte) 0xFD)
			return null;
		byte type = request.get();
		int session = request.getInt();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(type);
		out.writeBytes(ByteBuffer.allocate(4).putInt(session).array());
		if (type == 0x09) {
			int token = random.nextInt(1 << 30);
			tokens.add(token);
			writeString(out, String.valueOf(token));
		} else if (type == 0x00 && request.remaining() >= 8 && tokens.contains(request.getInt())) {
			out.writeBytes("splitnum\0\u0080\0".getBytes(StandardCharsets.ISO_8859_1));
			String[] pairs = { "hostname", hostName, "gametype", "SMP", "game_id", "MINECRAFTPE",
					"version", version, "plugins", "", "map", "world", "numplayers", String.valueOf(online),
					"maxplayers", String.valueOf(max), "hostport", String.valueOf(getPort()),
					"hostip", "127.0.0.1", "" };
			for (String field : pairs)
				writeString(out, field);
			out.writeBytes("\u0001player_\0\0".getBytes(StandardCharsets.ISO_8859_1));
			for (String name : names)
				writeString(out, name);
			writeString(out, "");
		} else {
			return null;
		}
		return out.toByteArray();
	}

	private static void writeString(ByteArrayOutputStream out, String value) {
		out.writeBytes(value.getBytes(StandardCharsets.UTF_8));
		out.write(0);
	}
}
