package com.jalridor.wfp.xmpp;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.parts.Resourcepart;

/**
 * 应用唯一的xmpp连接（登录前必须建立TLS，校验服务器证书及其域名）
 */
public class XmppConnection {

	private static XmppConnection xmppConnection;

	private final String domain, host, port;
	private XMPPTCPConnection connection;
	private final Object loginLock = new Object();

	private XmppConnection(String domain, String host, String port) {
		this.domain = domain;
		this.host = host;
		this.port = port;
	}

	/**
	 * The connection to the named server; a server other than the last one replaces it.
	 * islogin is 1 right after a log-in; the connection is the same either way.
	 */
	public static synchronized XmppConnection getInstance(String domain, String host, String port, int islogin) {
		if (xmppConnection == null || !(domain + "," + host + "," + port)
				.equals(xmppConnection.domain + "," + xmppConnection.host + "," + xmppConnection.port)) {
			if (xmppConnection != null) {
				xmppConnection.disconnect();
			}
			xmppConnection = new XmppConnection(domain, host, port);
		}
		return xmppConnection;
	}

	/**
	 * 连接并登录；已用该账号登录时不做任何事。Blocks: call it off the main thread.
	 */
	public XMPPTCPConnection login(String username, String password) throws Exception {
		synchronized (loginLock) {
			XMPPTCPConnection c = getConnection();
			if (c != null && c.isAuthenticated() && username.equals(c.getUser().getLocalpart().toString())) {
				return c;
			}
			disconnect();
			c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
					.setXmppDomain(domain)
					.setHost(host)
					.setPort(Integer.parseInt(port))
					.setUsernameAndPassword(username, password)
					.setResource(Resourcepart.from("wfp"))
					.setSecurityMode(SecurityMode.required)
					.build());
			try {
				c.connect().login();
			} catch (Exception e) {
				c.disconnect();
				throw e;
			}
			synchronized (this) {
				connection = c;
			}
			return c;
		}
	}

	public synchronized XMPPTCPConnection getConnection() {
		return connection;
	}

	/**
	 * Drops the connection at once; the goodbye to the server is sent on a thread of its own.
	 */
	public void disconnect() {
		final XMPPTCPConnection c;
		synchronized (this) {
			c = connection;
			connection = null;
		}
		if (c != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					c.disconnect();
				}
			}).start();
		}
	}
}
