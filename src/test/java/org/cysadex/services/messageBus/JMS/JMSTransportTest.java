package org.cysadex.services.messageBus.JMS;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import javax.jms.Connection;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.cysadex.services.messageBus.CollectingReceiver;
import org.cysadex.services.messageBus.Message;
import org.cysadex.services.messageBus.MessageBus;
import org.cysadex.services.messageBus.MessageBusTest;
import org.cysadex.services.messageBus.MessageReceiver;
import org.cysadex.services.messageBus.RegisterReceiverException;
import org.cysadex.services.messageBus.Route;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * JMS topics and queues on an in-VM ActiveMQ broker.
 */
public class JMSTransportTest {

	/**
	 * Some tests replace the broker name jmstest to get a separate in-VM broker. trustAllPackages
	 * lets object payloads such as the ArrayList deserialize.
	 */
	static final String BROKER = "vm://jmstest?broker.persistent=false&broker.useJmx=false&jms.trustAllPackages=true";

	static MessageBus bus;

	@BeforeClass
	public static void createBus() {
		bus = MessageBus.getMessageBus(MessageBusTest.busProperties());
	}

	/**
	 * A JMS route from MDE to MDE; the destination is a topic, or a queue when the type has -q.
	 */
	public static void createRoute(MessageBus bus, String name, String type, String url) {
		Route rt = new Route();
		rt.setName(name);
		rt.setType(type);
		rt.setSender("MDE");
		rt.setReceiver("MDE");
		rt.setTrancieverFactory("org.cysadex.services.messageBus.JMS.JMSTrancieverFactoryImpl");
		rt.setProperty("factory", "org.apache.activemq.jndi.ActiveMQInitialContextFactory");
		rt.setProperty("provider-url", url);
		rt.setProperty("jndi-name", "ConnectionFactory");
		// The dynamicQueues/ and dynamicTopics/ prefixes of ActiveMQ's JNDI context create the
		// destination from its name alone.
		if (-1 != type.indexOf("-q"))
			rt.setProperty("queue", "dynamicQueues/" + name);
		else
			rt.setProperty("topic", "dynamicTopics/" + name);
		assertTrue(bus.createRoute(rt));
	}

	public static void transmit(MessageBus bus, String route, Serializable payload) throws Exception {
		Message m = MessageBus.createMessage();
		m.setRoute(route);
		m.setPayload(payload);
		m.setSourceEngine("source");
		m.setDestinationEngine("destination");
		m.setReplyRoute("reply");
		bus.getTransmitter().transmit(m);
	}

	@Test
	public void topicCallbackDeliversTextAndObjects() throws Exception {
		createRoute(bus, "news", "JMS Topic", BROKER);
		CollectingReceiver receiver = new CollectingReceiver("MDE");
		bus.registerReceiver("news", receiver);
		transmit(bus, "news", "headline");
		// An object payload beside the text one. On arrival it is compared with equals.
		transmit(bus, "news", new ArrayList(Arrays.asList("a", "b")));

		Message text = receiver.next(5000);
		assertEquals("headline", text.getPayload());
		assertEquals("MDE", text.getSender());
		assertEquals("MDE", text.getReceiver());
		assertEquals("news", text.getRoute());
		assertEquals("source", text.getSourceEngine());
		assertEquals("destination", text.getDestinationEngine());
		assertEquals("reply", text.getReplyRoute());
		assertEquals(Arrays.asList("a", "b"), receiver.next(5000).getPayload());
		bus.unregisterReceiver("news", receiver);
	}

	@Test
	public void topicPolling() throws Exception {
		createRoute(bus, "ticks", "JMS Topic -g", BROKER);
		MessageReceiver poller = bus.getReceiver("MDE", "ticks");
		// The first call subscribes.
		assertNull(poller.getMessage(100));
		transmit(bus, "ticks", "tick");
		// Waits up to 5 s for the tick sent after the first call subscribed.
		assertEquals("tick", poller.getMessage(5000).getPayload());
	}

	@Test
	public void durableTopicKeepsMessagesWhileAway() throws Exception {
		// A receiver with credentials gets a connection of its own, with the host as client id;
		// on the server of the other tests, that id is taken.
		createRoute(bus, "ledger", "JMS Topic -d", BROKER.replace("jmstest", "durable"));
		// Credentials are set on the route object the bus holds, since getRoute returns that same
		// object, as MessageBusTest asserts.
		bus.getRoute("ledger").setProperty("user-id", "mde");
		bus.getRoute("ledger").setProperty("user-pass", "secret");
		CollectingReceiver receiver = new CollectingReceiver("MDE");
		// System.out is captured only during registration so the output can be searched for the
		// password. It is restored in finally even if registration throws.
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			bus.registerReceiver("ledger", receiver);
		} finally {
			System.setOut(console);
		}
		assertFalse("the password is printed", out.toString().contains("secret"));
		transmit(bus, "ledger", "first");
		assertEquals("first", receiver.next(5000).getPayload());
		bus.unregisterReceiver("ledger", receiver);

		// While the receiver is away, the durable subscription keeps the message, and registering
		// again delivers it.
		transmit(bus, "ledger", "while away");
		assertNull(receiver.next(500));
		bus.registerReceiver("ledger", receiver);
		assertEquals("while away", receiver.next(5000).getPayload());
		bus.unregisterReceiver("ledger", receiver);
	}

	@Test
	public void queueCallbackBesideATopicOnOneServer() throws Exception {
		createRoute(bus, "jobs", "JMS Queue -q", BROKER);
		createRoute(bus, "alerts", "JMS Topic", BROKER);
		CollectingReceiver jobs = new CollectingReceiver("MDE");
		CollectingReceiver alerts = new CollectingReceiver("MDE");
		bus.registerReceiver("jobs", jobs);
		bus.registerReceiver("alerts", alerts);
		// A text message from another client is skipped, not delivered empty.
		Connection other = new ActiveMQConnectionFactory(BROKER).createConnection();
		Session session = other.createSession(false, Session.AUTO_ACKNOWLEDGE);
		// The queue named jobs is the route's dynamicQueues/jobs destination. Because this foreign
		// text message is skipped, the first payload jobs gets is job.
		session.createProducer(session.createQueue("jobs")).send(session.createTextMessage("text"));
		other.close();
		transmit(bus, "jobs", "job");
		transmit(bus, "alerts", "alert");
		// Both routes use one server URL, and each receiver gets only its own route's message.
		assertEquals("job", jobs.next(5000).getPayload());
		assertEquals("alert", alerts.next(5000).getPayload());
	}

	@Test
	public void failedSubscriptionsAreRefused() throws Exception {
		// The sender opens the server's shared connection first, without a client id, so a
		// durable subscription on it fails.
		String url = BROKER.replace("jmstest", "late");
		createRoute(bus, "late", "JMS Topic -d", url);
		transmit(bus, "late", "early");
		// A queue route without a queue name.
		createRoute(bus, "nameless", "JMS Queue -q", url);
		// The queue property is removed from the live route object, so the receiver has no
		// destination to subscribe to.
		bus.getRoute("nameless").getProperties().remove("queue");
		String[] routes = { "late", "nameless" };
		// Each registration must throw RegisterReceiverException.
		for (int i = 0; i < routes.length; i++) {
			try {
				bus.registerReceiver(routes[i], new CollectingReceiver("MDE"));
				fail(routes[i] + " registered without a subscription");
			} catch (RegisterReceiverException expected) {
			}
		}
	}

	@Test
	public void queuePolling() throws Exception {
		createRoute(bus, "work", "JMS Queue -q -g", BROKER);
		MessageReceiver poller = bus.getReceiver("MDE", "work");
		// On a queue, the task waits for the poller even though it was sent before the first
		// getMessage. The next call with 100 ms then finds the queue empty.
		transmit(bus, "work", "task");
		assertEquals("task", poller.getMessage(5000).getPayload());
		assertNull(poller.getMessage(100));
	}
}
