/*
 * Stand-in for the SMS network. MicroEmulator's Connector opens "sms://" URLs through this class.
 * send() delivers a text message by printing "SMS to <number>: <text>" to standard output.
 * A server connection, "sms://:<port>", holds its port until it is closed, as on a phone.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {

	/** The ports of the server connections open now. */
	private static final Vector ports = new Vector();

	private String port;

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
		Connection connection = new Connection();
		if (name.startsWith("sms://:")) {
			connection.port = name.substring(7);
			if (ports.contains(connection.port)) {
				throw new IOException(new StringBuffer("Port ").append(connection.port).append(" is in use").toString());
			}
			ports.addElement(connection.port);
		}
		return connection;
	}

	public Message newMessage(String type) {
		return new Text();
	}

	public void send(Message message) throws IOException {
		Text text = (Text) message;
		// "sms://<number>[:<port>]"
		String number = text.address.substring(text.address.indexOf("://") + 3);
		if (number.indexOf(':') >= 0) {
			number = number.substring(0, number.indexOf(':'));
		}
		if (number.length() == 0) {
			throw new IllegalArgumentException(new StringBuffer("No number in the address ").append(text.address).toString());
		}
		System.out.println(new StringBuffer("SMS to ").append(number).append(": ").append(text.payload).toString());
	}

	public void close() {
		ports.removeElement(this.port);
	}

	private static final class Text implements TextMessage {

		private String address;
		private String payload;

		public void setAddress(String address) {
			this.address = address;
		}

		public void setPayloadText(String text) {
			this.payload = text;
		}
	}

}
