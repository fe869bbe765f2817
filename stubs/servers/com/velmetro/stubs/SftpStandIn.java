// Stand-in for the maker's SFTP server: Apache MINA SSHD on loopback, serving a folder as its root
// (stubs/sftp holds the files at the paths the app asks for).
package com.velmetro.stubs;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Path;
import java.util.List;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

public class SftpStandIn {
	public static SshServer start(Path root) throws IOException {
		SshServer sshd = SshServer.setUpDefaultServer();
		sshd.setHost(InetAddress.getLoopbackAddress().getHostAddress());
		sshd.setPort(0);
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		// The app logs in as root; its password is hidden in the app, so any password is taken.
		sshd.setPasswordAuthenticator((user, password, session) -> "root".equals(user));
		sshd.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
		sshd.setFileSystemFactory(new VirtualFileSystemFactory(root.toAbsolutePath()));
		sshd.start();
		return sshd;
	}
}
