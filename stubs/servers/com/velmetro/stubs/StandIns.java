// Starts the stand-ins the app's start needs on loopback: the SFTP server serving stubs/sftp, with
// the app's setting pointed at it, and a game server behind each row of the served list but the last.
package com.velmetro.stubs;

import java.io.Closeable;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.sshd.server.SshServer;

public class StandIns implements Closeable {
	public static final int FIRST_PORT = 25601, GAME_SERVERS = 7, MAX_PLAYERS = 20;
	public final SshServer sftp;
	private final List<GameServerStandIn> gameServers = new ArrayList<>();

	public StandIns() throws Exception {
		sftp = SftpStandIn.start(Paths.get("stubs/sftp"));
		System.setProperty("mineserver.sftp.host", sftp.getHost());
		System.setProperty("mineserver.sftp.port", String.valueOf(sftp.getPort()));
		// row i has i + 1 players online
		for (int i = 0; i < GAME_SERVERS; i++)
			gameServers.add(new GameServerStandIn(FIRST_PORT + i, "Server " + i, "0.15.4", i + 1, MAX_PLAYERS));
	}

	@Override
	public void close() throws IOException {
		for (GameServerStandIn gameServer : gameServers)
			gameServer.close();
		sftp.stop(true);
	}
}
