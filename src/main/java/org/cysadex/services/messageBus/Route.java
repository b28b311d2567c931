package org.cysadex.services.messageBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Properties;

/**
 * A route of the bus: its name, type, sender, receiver, the tranciever factory that carries it
 * and the properties of each transportation server. Routes are equal when their name, sender and
 * receiver are.
 */
public class Route implements Serializable {

	static final long serialVersionUID = 3439536529444252177L;

	private String name = null;
	private String type = null;
	private String typeDes = null;
	private String sender = null;
	private String receiver = null;
	private String trancieverFactory = null;

	private MessageBus messageBus = null;

	/**
	 * The properties of each transportation server, by index; server 0's are the route's own.
	 */
	private ArrayList servers = new ArrayList();

	/**
	 * Transient, so a deserialized route has neither transmitter nor receiver. Volatile, so a
	 * transmitter set by one thread is seen by others.
	 */
	private transient volatile MessageTransmitter messageTransmitter = null;
	private transient MessageReceiver messageReceiver = null;

	public Route() {
		// Server 0 always exists, so getProperties and getProperty work on a new route.
		servers.add(new Properties());
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setTypeDes(String typeDes) {
		this.typeDes = typeDes;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getTrancieverFactory() {
		return trancieverFactory;
	}

	public void setTrancieverFactory(String trancieverFactory) {
		this.trancieverFactory = trancieverFactory;
	}

	public void setMessageBus(MessageBus messageBus) {
		this.messageBus = messageBus;
	}

	/**
	 * The live properties of the route (those of server 0).
	 */
	public Properties getProperties() {
		return (Properties) servers.get(0);
	}

	public String getProperty(String name) {
		return getProperties().getProperty(name);
	}

	public String getProperty(String name, String defaultValue) {
		return getProperties().getProperty(name, defaultValue);
	}

	public void setProperty(String name, String value) {
		setProperty(0, name, value);
	}

	/**
	 * Sets a property of the transportation server at the given index.
	 */
	public void setProperty(int server, String name, String value) {
		// Pads with empty Properties up to the index: server 2 on a new route adds servers 1 and
		// 2. A negative index throws.
		while (servers.size() <= server) {
			servers.add(new Properties());
		}
		((Properties) servers.get(server)).setProperty(name, value);
	}

	public MessageTransmitter getMessageTransmitter() {
		return messageTransmitter;
	}

	public void setMessageTransmitter(MessageTransmitter messageTransmitter) {
		this.messageTransmitter = messageTransmitter;
	}

	public MessageReceiver getMessageReceiver() {
		return messageReceiver;
	}

	public void setMessageReceiver(MessageReceiver messageReceiver) {
		this.messageReceiver = messageReceiver;
	}

	/**
	 * Detaches the receiver.
	 * 
	 * @return the receiver removed, or null if there was none.
	 */
	public MessageReceiver removeMessageReceiver() {
		MessageReceiver removed = messageReceiver;
		messageReceiver = null;
		return removed;
	}

	/**
	 * Type, tranciever factory and properties play no part, so routes that differ only there are
	 * equal, and null fields equal null. hashCode uses the same three fields.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof Route)) {
			return false;
		}
		Route rt = (Route) o;
		return Objects.equals(name, rt.name) && Objects.equals(sender, rt.sender)
				&& Objects.equals(receiver, rt.receiver);
	}

	public int hashCode() {
		return Objects.hash(name, sender, receiver);
	}

	public String toString() {
		return "Route name=" + name + ", type=" + type + ", typeDes=" + typeDes
				+ ", sender=" + sender + ", receiver=" + receiver
				+ ", trancieverFactory=" + trancieverFactory + ", properties="
				+ servers;
	}
}
