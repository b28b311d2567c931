/*
 * Runs the example programs through their main methods and checks what they leave behind: the
 * receiver's console output, captured by redirecting System.out, and the consumers that JMSTest
 * registers on the in-VM broker's topics.
 */
package org.cysadex.services.messageBus.test;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;

import org.apache.activemq.broker.BrokerRegistry;
import org.apache.activemq.broker.region.Destination;
import org.apache.activemq.command.ActiveMQTopic;
import org.cysadex.services.messageBus.JMS.JMSTest;
import org.junit.Test;

/**
 * The example programs, run through their main methods.
 */
public class ExamplesTest {

	@Test
	public void testReceiverGetsOk() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		// Auto-flush pushes each println into the buffer at once, so the polling loop can see
		// output written from other threads.
		System.setOut(new PrintStream(out, true));
		try {
			TestReceiver.main(new String[0]);
			// Polls up to 50 times at 100 ms, about five seconds, because the message can arrive
			// after main returns.
			for (int i = 0; i < 50 && !out.toString().contains("I got a message -> ok"); i++) {
				Thread.sleep(100);
			}
		} finally {
			// Restoring in finally keeps later tests from writing into this buffer.
			System.setOut(console);
		}
		assertTrue(out.toString(), out.toString().contains("I got a message -> ok"));
	}

	@Test
	public void jmsTestSubscribesBothTopicsOnTheStandIn() throws Exception {
		JMSTest.main(new String[0]);
		// The stand-in's default server is the in-VM broker "localhost".
		Map destinations = BrokerRegistry.getInstance().lookup("localhost")
				.getRegionBroker().getDestinationMap();
		String[] topics = { "quote-server-topeka", "quote-server-montana" };
		for (int i = 0; i < topics.length; i++) {
			Destination topic = (Destination) destinations.get(new ActiveMQTopic(topics[i]));
			// Expects exactly one consumer per topic, so subscribing twice to the same topic fails
			// here.
			assertEquals(topics[i], 1, topic.getConsumers().size());
		}
	}
}
