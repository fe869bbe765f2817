/*
 * Tests MCQuery.fullStat against a GameServerStandIn on loopback, and against a bound UDP socket
 * that never replies. The first test checks the parsed players, version and delay; the second
 * checks the null result and its time bound.
 */
package com.velmetro.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velmetro.stubs.GameServerStandIn;

import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.Test;

public class MCQueryTest {
	private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

	@Test
	public void fullStatReadsPlayersVersionAndDelay() throws Exception {
		GameServerStandIn server = new GameServerStandIn(0, "Test Server", "0.15.4", 3, 20, "Ann", "Bob", "Cid");
		try {
			QueryResponse response = new MCQuery(LOOPBACK.getHostAddress(), server.getPort()).fullStat();

			assertTrue(response.dataLength >= 19);
			assertEquals(3, response.getOnlinePlayers());
			assertEquals(20, response.getMaxPlayers());
			assertEquals("0.15.4", response.getVersion());
			// The delay covers only the full-stat round trip on loopback, so it stays below one
			// timeout.
			assertTrue(response.getDelayTime() >= 0 && response.getDelayTime() < MCQuery.TIMEOUT);
		} finally {
			server.close();
		}
	}

	@Test
	public void serverThatNeverAnswersGivesNullWithinTheBound() throws Exception {
		// The socket is bound but never reads or replies, so the handshake's receive times out.
		try (DatagramSocket silent = new DatagramSocket(0, LOOPBACK)) {
			long start = System.currentTimeMillis();

			assertNull(new MCQuery(LOOPBACK.getHostAddress(), silent.getLocalPort()).fullStat());
			// The handshake waits once for up to TIMEOUT and the full stat is never sent, so null
			// comes back within two timeouts.
			assertTrue(System.currentTimeMillis() - start < 2 * MCQuery.TIMEOUT);
		}
	}
}
