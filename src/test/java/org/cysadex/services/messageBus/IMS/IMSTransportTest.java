/*
 * Checks the in-process transport in four cases: callback delivery through a queue, a sync route
 * delivered in the sending thread, a polling receiver, and the registration rules. Each case
 * transmits through the bus built from MessageBusTest's properties and watches delivery through a
 * CollectingReceiver.
 */
package org.cysadex.services.messageBus.IMS;

import static org.junit.Assert.*;

import org.cysadex.services.messageBus.CollectingReceiver;
import org.cysadex.services.messageBus.Message;
import org.cysadex.services.messageBus.MessageBus;
import org.cysadex.services.messageBus.MessageBusTest;
import org.cysadex.services.messageBus.MessageReceiver;
import org.cysadex.services.messageBus.MessageTransmitException;
import org.cysadex.services.messageBus.RegisterReceiverException;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Receiving and sending over the in-memory transport, on the routes of routes-a.xml and
 * routes-b.xml.
 */
public class IMSTransportTest {

	static MessageBus bus;

	@BeforeClass
	public static void createBus() {
		bus = MessageBus.getMessageBus(MessageBusTest.busProperties());
	}

	/**
	 * Sets only the route and payload. The assertions on first show that the bus fills in sender
	 * and receiver.
	 */
	static Message message(String route, java.io.Serializable payload) {
		Message m = MessageBus.createMessage();
		m.setRoute(route);
		m.setPayload(payload);
		return m;
	}

	/**
	 * Passes only if transmit throws MessageTransmitException.
	 */
	static void assertRefused(Message m) {
		try {
			bus.getTransmitter().transmit(m);
			fail("transmitted on " + m.getRoute());
		} catch (MessageTransmitException expected) {
		}
	}

	@Test
	public void callbackAndSyncDeliveryUntilUnregistered() throws Exception {
		// EXCH receives "outbound" (callback, payload copied) and "plain" (-sync).
		CollectingReceiver receiver = new CollectingReceiver("EXCH");
		bus.registerReceiver(receiver);
		StringBuffer payload = new StringBuffer("one");
		// A StringBuffer doesn't override equals, so assertNotSame below shows that the callback
		// route hands over a copy, not this object.
		bus.getTransmitter().transmit(message("outbound", payload));
		bus.getTransmitter().transmit(message("outbound", "two"));

		Message first = receiver.next(5000);
		assertEquals("one", first.getPayload().toString());
		assertNotSame(payload, first.getPayload());
		assertEquals("MDE", first.getSender());
		assertEquals("EXCH", first.getReceiver());
		assertEquals("outbound", first.getRoute());
		assertEquals("two", receiver.next(5000).getPayload());
		// Non-sync delivery is queued by IMS and taken off on another thread, not the test's.
		assertNotSame(Thread.currentThread(), receiver.lastThread);

		// On the sync route, IMS.sendMessage calls onMessage in the sending thread. The message is
		// therefore already collected, next(0) need not wait, and the very same StringBuffer
		// arrives.
		bus.getTransmitter().transmit(message("plain", payload));
		assertSame(Thread.currentThread(), receiver.lastThread);
		assertSame(payload, receiver.next(0).getPayload());

		// Once unregistered, both routes refuse to transmit, and nothing more reaches the
		// collector.
		bus.unregisterReceiver(receiver);
		assertRefused(message("outbound", "three"));
		assertRefused(message("plain", "three"));
		assertNull(receiver.next(200));
	}

	@Test
	public void pollingReceiver() throws Exception {
		// Polling receiver for site MDE on quotes. With nothing sent yet, getMessage(100) returns
		// null after its wait.
		MessageReceiver poller = bus.getReceiver("MDE", "quotes");
		assertNull(poller.getMessage(100));
		StringBuffer payload = new StringBuffer("quote");
		bus.getTransmitter().transmit(message("quotes", payload));
		// passByReference is true on "quotes".
		assertSame(payload, poller.getMessage().getPayload());
		// The count is 1 after the single message was taken.
		assertEquals(1, poller.getMessageCount());
	}

	@Test
	public void secondOrUnknownReceiverIsRefused() throws Exception {
		CollectingReceiver receiver = new CollectingReceiver("MDE");
		// The first receiver on orders is accepted. A second one on the same route, and any on an
		// undeclared route, raise RegisterReceiverException.
		bus.registerReceiver("orders", receiver);
		try {
			bus.registerReceiver("orders", new CollectingReceiver("MDE"));
			fail("second receiver registered");
		} catch (RegisterReceiverException expected) {
		}
		try {
			bus.registerReceiver("nowhere", new CollectingReceiver("MDE"));
			fail("receiver registered on an unknown route");
		} catch (RegisterReceiverException expected) {
		}
		bus.getTransmitter().transmit(message("orders", "x"));
		assertEquals("x", receiver.next(5000).getPayload());

		bus.unregisterReceiver("orders", receiver);
		assertRefused(message("orders", "y"));
		assertRefused(message("nowhere", "y"));
		// Registering again after unregistering succeeds, so unregistering frees the route. The
		// last call leaves it free for other tests.
		bus.registerReceiver("orders", receiver);
		bus.unregisterReceiver("orders", receiver);
	}
}
