package com.velmetro.query;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

// Client of the game's UDP query protocol: a handshake for a challenge token, then the full stat.
public class MCQuery {
	static final int TIMEOUT = 1000;
	static final byte[] SESSION_ID = { 0x00, 0x00, 0x00, 0x01 };
	String serverAddr = "";
	int serverPort = 0;

	public MCQuery()
	{
	}

	public MCQuery(String _addr, int _port)
	{
		SetAddr_Port(_addr, _port);
	}

	public void SetAddr_Port(String _addr, int _port)
	{
		serverAddr = _addr;
		serverPort = _port;
	}

	// Returns null when the server gives no usable reply within TIMEOUT.
	public QueryResponse fullStat()
	{
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			socket.setSoTimeout(TIMEOUT);
			socket.connect(new InetSocketAddress(serverAddr, serverPort));

			byte[] handshake = SendReceive(socket, (byte) 0x09, new byte[0]);
			String token = new String(handshake, 5, handshake.length - 5).trim();
			// the challenge token as a 32-bit number, then 4 bytes of padding
			byte[] payload = ByteBuffer.allocate(8).putInt(Integer.parseInt(token)).array();

			long start = System.currentTimeMillis();
			byte[] reply = SendReceive(socket, (byte) 0x00, payload);
			return new QueryResponse(reply, System.currentTimeMillis() - start);
		} catch (Exception e) {
			return null;
		} finally {
			if (socket != null)
				socket.close();
		}
	}

	// Sends FE FD, the type, the session id and the payload, then waits for one reply.
	private byte[] SendReceive(DatagramSocket _socket, byte _type, byte[] _payload) throws Exception
	{
		byte[] out = new byte[7 + _payload.length];
		out[0] = (byte) 0xFE;
		out[1] = (byte) 0xFD;
		out[2] = _type;
		System.arraycopy(SESSION_ID, 0, out, 3, 4);
		System.arraycopy(_payload, 0, out, 7, _payload.length);
		_socket.send(new DatagramPacket(out, out.length));

		byte[] buffer = new byte[4096];
		DatagramPacket in = new DatagramPacket(buffer, buffer.length);
		_socket.receive(in);
		byte[] data = new byte[in.getLength()];
		System.arraycopy(buffer, 0, data, 0, data.length);
		return data;
	}
}
