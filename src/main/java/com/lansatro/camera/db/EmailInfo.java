package com.lansatro.camera.db;

/**
 * A preset mail provider for the e-mail alarm settings: logo, SMTP server and port, SSL, the
 * sample sender and receiver, and whether the provider wants an authorisation code in place of
 * the password (senderPassword true).
 */
public class EmailInfo {
	public int imgSrc;
	public String server;
	public int port;
	/**
	 * encrypt is the preset's SSL switch; port is the SMTP port used with it.
	 */
	public boolean encrypt;
	/** Whether the server needs SMTP login; true for every preset. */
	public boolean auth;
	public String senderEmail;
	/**
	 * A flag, not a password: true when the provider wants an authorisation code.
	 */
	public boolean senderPassword;
	public String receiverEmail;

	public EmailInfo(int imgSrc, String server, int port, boolean encrypt, boolean auth,
			String senderEmail, boolean senderPassword, String receiverEmail) {
		this.imgSrc = imgSrc;
		this.server = server;
		this.port = port;
		this.encrypt = encrypt;
		this.auth = auth;
		this.senderEmail = senderEmail;
		this.senderPassword = senderPassword;
		this.receiverEmail = receiverEmail;
	}
}
