/*
 * Builds the shared bus from properties naming the bus class, the route map resources, a host name
 * and a $SITE$ value. It checks which declared routes survive loading, how a multi-server route
 * resolves, and how routes are created, listed and deleted. busProperties is reused by the
 * transport tests, and getMessageBus is expected to hand back the existing bus on later calls.
 */
package org.cysadex.services.messageBus;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A bus built from two route maps, its route table, and the route file reader.
 */
public class MessageBusTest {

	static final String IMS = "org.cysadex.services.messageBus.IMS.IMSTrancieverFactoryImpl";

	static MessageBus bus;

	@BeforeClass
	public static void createBus() {
		Properties p = busProperties();
		// A missing map between the two is skipped.
		p.setProperty(MessageBus.ROUTE_MAP, "routes-a.xml|no-such-map.xml|routes-b.xml");
		bus = MessageBus.getMessageBus(p);
	}

	public static Properties busProperties() {
		Properties p = new Properties();
		p.setProperty(MessageBus.BUS_CLASS, "org.cysadex.services.messageBus.MessageBusImpl");
		p.setProperty(MessageBus.ROUTE_MAP, "routes-a.xml|routes-b.xml");
		p.setProperty(MessageBus.HOST_NAME, "host1");
		// The value for the $SITE$ tag. Routes whose receiver reads $SITE$ in routes-a.xml come
		// out of the bus with receiver MDE.
		p.setProperty("$SITE$", "MDE");
		return p;
	}

	static HashSet names(Route[] routes) {
		HashSet names = new HashSet();
		for (int i = 0; i < routes.length; i++) {
			names.add(routes[i].getName());
		}
		return names;
	}

	@Test
	public void loadsBothMapsWithSubstitution() {
		assertNotNull(bus);
		assertSame(bus, MessageBus.getMessageBus(busProperties()));
		// "broken" lacks a sender; "bare" has no property; "orders" stands in both maps.
		assertEquals(new HashSet(Arrays.asList("orders", "quotes", "plain", "bare", "multi",
				"outbound")), names(bus.getRoutes()));
		Route orders = bus.getRoute("orders");
		assertEquals("MDE", orders.getSender());
		assertEquals("MDE", orders.getReceiver());
		assertEquals("EXCH", bus.getRoute("quotes").getSender());
		// orders is declared in both maps, loads once, and has passByReference false.
		assertEquals("false", orders.getProperty("passByReference"));
		assertNull(bus.getRoute("broken"));
	}

	@Test
	public void unknownOrMissingBusClassGivesNull() {
		Properties p = busProperties();
		p.setProperty(MessageBus.BUS_CLASS, "org.cysadex.NoSuchBus");
		// An unloadable class and an absent BUS_CLASS both give null, not an exception.
		assertNull(MessageBus.getMessageBus(p));
		p.remove(MessageBus.BUS_CLASS);
		assertNull(MessageBus.getMessageBus(p));
	}

	@Test
	public void multiServerRouteKeepsFirstServersProperties() {
		Properties first = bus.getRoute("multi").getProperties();
		// getProperties shows only server 0: for multi that is server first, port 1, and exactly
		// those two keys.
		assertEquals("first", first.getProperty("server"));
		assertEquals("1", first.getProperty("port"));
		assertEquals(2, first.size());
	}

	@Test
	public void routeTable() throws Exception {
		// Incoming routes are listed as sender_route, e.g. MDE_orders for orders sent by MDE.
		// Outgoing routes are listed by plain name.
		List in = Arrays.asList(bus.availableIncomingRoutes("MDE"));
		assertTrue(in.contains("MDE_orders"));
		assertTrue(in.contains("EXCH_outbound"));
		assertTrue(Arrays.asList(bus.availableOutgoingRoutes("MDE")).contains("outbound"));

		Route added = new Route();
		added.setName("added");
		added.setType("IMS");
		added.setTrancieverFactory(IMS);
		added.setSender("MDE");
		// createRoute refuses a route without a receiver and accepts it once one is set. The bus
		// then holds this very object.
		assertFalse(bus.createRoute(added));
		added.setReceiver("EXCH");
		assertTrue(bus.createRoute(added));
		assertSame(added, bus.getRoute("added"));
		assertTrue(Arrays.asList(bus.availableIncomingRoutes("EXCH")).contains("EXCH_added"));

		// deleteRoute exists on MessageBusImpl. After it, the route is gone from both lists and
		// transmitting on it fails.
		assertTrue(((MessageBusImpl) bus).deleteRoute(added));
		assertFalse(Arrays.asList(bus.availableOutgoingRoutes("MDE")).contains("added"));
		assertFalse(Arrays.asList(bus.availableIncomingRoutes("EXCH")).contains("EXCH_added"));
		Message m = MessageBus.createMessage();
		m.setRoute("added");
		try {
			bus.getTransmitter().transmit(m);
			fail("a deleted route transmits");
		} catch (MessageTransmitException expected) {
		}
	}

	@Test
	public void helperReadsRoutesWithTypeDesOrNote() {
		// Read directly, the file keeps $SITE$ unreplaced and yields only routes that have a
		// property and a typeDes or note.
		Route[] routes = MessageBusHelper.loadRoutesFile(getClass().getClassLoader()
				.getResourceAsStream("routes-a.xml"));
		// "plain" and "multi" have neither typeDes nor note; "bare" has no property.
		assertEquals(new HashSet(Arrays.asList("orders", "quotes", "bare")), names(routes));
		for (int i = 0; i < routes.length; i++) {
			assertEquals("$SITE$", routes[i].getReceiver());
		}
		// A null stream and malformed XML both give an empty array.
		assertEquals(0, MessageBusHelper.loadRoutesFile(null).length);
		assertEquals(0, MessageBusHelper.loadRoutesFile(
				new ByteArrayInputStream("<map>".getBytes())).length);
	}
}
