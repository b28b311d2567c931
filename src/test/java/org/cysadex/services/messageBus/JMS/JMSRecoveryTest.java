/*
 * Starts a TCP ActiveMQ broker on a free loopback port and registers receivers on two topic
 * routes. It unregisters one, then stops the broker and starts a new one on the same port. The
 * still-registered receiver is expected to get messages again, and the unregistered one to stay
 * silent.
 */
package org.cysadex.services.messageBus.JMS;

import static org.junit.Assert.*;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.apache.activemq.broker.BrokerService;
import org.cysadex.services.messageBus.CollectingReceiver;
import org.cysadex.services.messageBus.Message;
import org.cysadex.services.messageBus.MessageBus;
import org.cysadex.services.messageBus.MessageBusTest;
import org.junit.Test;

/**
 * Receivers come back after the JMS server is stopped and started again; an unregistered
 * one stays silent.
 */
public class JMSRecoveryTest {

	/**
	 * A non-persistent broker without JMX on the given port, so a restart gives a fresh broker at
	 * the same address.
	 */
	static BrokerService startBroker(int port) throws Exception {
		BrokerService broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.addConnector("tcp://localhost:" + port);
		broker.start();
		return broker;
	}

	@Test
	public void deliveryResumesAfterTheServerRestarts() throws Exception {
		int port;
		// Binding port 0 lets the system pick a free port. The socket closes at once so the broker
		// can bind it.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = s.getLocalPort();
		}
		BrokerService broker = startBroker(port);
		MessageBus bus = MessageBus.getMessageBus(MessageBusTest.busProperties());
		String url = "tcp://localhost:" + port + "?jms.trustAllPackages=true";
		JMSTransportTest.createRoute(bus, "live", "JMS Topic", url);
		JMSTransportTest.createRoute(bus, "gone", "JMS Topic", url);
		CollectingReceiver live = new CollectingReceiver("MDE");
		CollectingReceiver gone = new CollectingReceiver("MDE");
		bus.registerReceiver("live", live);
		bus.registerReceiver("gone", gone);
		JMSTransportTest.transmit(bus, "gone", "before");
		assertEquals("before", gone.next(5000).getPayload());
		bus.unregisterReceiver("gone", gone);

		broker.stop();
		broker.waitUntilStopped();
		broker = startBroker(port);
		try {
			Message got = null;
			// Up to 120 rounds of half a second each. Transmit failures while the bus reconnects
			// are ignored, and the loop stops at the first delivery.
			for (int i = 0; i < 120 && null == got; i++) {
				try {
					JMSTransportTest.transmit(bus, "live", "after");
				} catch (Exception notYet) {
				}
				got = live.next(500);
			}
			assertNotNull("no delivery after the restart", got);
			// Sent after live got through, so the connection is back. Nothing may reach gone
			// within two seconds.
			JMSTransportTest.transmit(bus, "gone", "after");
			assertNull(gone.next(2000));
		} finally {
			broker.stop();
		}
	}
}
