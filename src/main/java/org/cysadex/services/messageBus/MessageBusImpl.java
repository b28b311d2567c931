/*
 * Builds the bus's routing table at startup and hands out per-route transmitters and receivers.
 * init reads the HOST_NAME and ROUTE_MAP properties, loads route nodes from "|"-separated XML
 * resources, substitutes $keyword$ properties into each route's sender and receiver, and passes
 * every loaded route to createRoute. Routes are then reachable by name for transmitting and
 * lookup, and by a "receiver_name" key for receivers. Transmitters and receiver wrappers are
 * created lazily through each route's tranciever factory and cached on the Route, with
 * double-checked locking on transmitterMap and receiverMap. Until init has run the maps are empty,
 * so lookups find no route.
 */
package org.cysadex.services.messageBus;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;

import javax.naming.NamingException;

import org.apache.log4j.Category;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.cysadex.util.SMUtility;
import org.cysadex.util.template.KeywordMapper;
import org.cysadex.util.xml.XMLHelper;

/**
 * The key element of messageBus. Routes are loaded from the route map files
 * named in the configuration and each route gets its transmitter and receiver
 * from the tranciever factory it names.
 * 
 */
public class MessageBusImpl extends MessageBus {

	static final long serialVersionUID = 3439536539044252199L;

	// Loadbalancer node name
	private String hostName = null;

	/**
	 * Route name to Route; getTransmitter(String) resolves a message's route through this map, and
	 * its monitor guards lazy transmitter creation.
	 */
	private HashMap transmitterMap = null;
	/**
	 * Key "receiver_routeName" to Route, e.g. receiver B on route orders gives "B_orders";
	 * receiver registration matches a site against these keys by prefix, and this map's monitor
	 * guards attaching and detaching receivers.
	 */
	private HashMap receiverMap = null;

	/**
	 * Shared dispatching transmitter, built on the first getTransmitter() call; transient so it is
	 * rebuilt lazily after deserialization, and volatile for the double-checked creation.
	 */
	private transient volatile MessageTransmitterWraper transmitterWrapper = null;

	/**
	 * Transient, so readObject recreates it.
	 */
	private transient Category log = null;

	/**
	 * Route name to Route, read by getRoute.
	 */
	private HashMap routeMap = null;

	public boolean isPrimaryRoute = true;
	/**
	 * Routes loaded by init; stays null if loading throws.
	 */
	private Route[] routes = null;

	public boolean getIsPrimaryRoute() {
		return isPrimaryRoute;
	}

	public void setIsPrimaryRoute(boolean isPrimaryRoute) {
		this.isPrimaryRoute = isPrimaryRoute;
	}

	public Route[] getRoutes() {
		return routes;
	}

	/**
	 * Maps start empty; they are filled only by createRoute, which init calls for each loaded
	 * route.
	 */
	public MessageBusImpl() {
		log = Category.getInstance(getClass());

		routeMap = new HashMap();
		transmitterMap = new HashMap();
		receiverMap = new HashMap();

	}

	/**
	 * Any exception is printed and swallowed, so a bad route map leaves the bus with fewer or no
	 * routes rather than failing the caller.
	 */
	protected void init(Properties p) {
		hostName = p.getProperty(HOST_NAME);
		String routeMap = p.getProperty(ROUTE_MAP);

		try {
			routes = loadHandlerMap(routeMap);

			// Properties named $keyword$ are substituted into route senders and receivers
			KeywordMapper mapper = new KeywordMapper();
			mapper.setLeftTag("$");
			mapper.setRightTag("$");
			Iterator iter = p.keySet().iterator();
			String keyword = null, value = null;
			while (iter.hasNext()) {
				String key = (String) iter.next();
				// Only keys wrapped in $ on both sides count: "$region$" with value "east" maps
				// keyword "region" to "east".
				if (key.startsWith("$") && key.endsWith("$")) {
					keyword = key.substring(1, key.length() - 1);
					value = p.getProperty(key, keyword);
					mapper.setMapping(keyword, value);
				}
			}

			for (int i = 0; i < routes.length; i++) {

				// Substitution happens before createRoute so the receiver map key and the factory
				// both see the substituted names.
				routes[i].setSender(mapper.replace(routes[i].getSender()));
				routes[i].setReceiver(mapper.replace(routes[i].getReceiver()));
				System.out.println("[MessageBusImpl::init] create route : "
						+ routes[i].getName());
				createRoute(routes[i]);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Route getRoute(String routeName_) {
		return (Route) routeMap.get(routeName_);
	}

	/**
	 * Returns false without touching any map if sender, receiver or name is null. Otherwise the
	 * route's factory sets up the route first, then the route is stored under its name in
	 * transmitterMap and routeMap and under "receiver_name" in receiverMap; a second route with
	 * the same name or key replaces the earlier entry.
	 */
	public boolean createRoute(Route rt) {
		String send = rt.getSender();
		String receive = rt.getReceiver();
		String channel = rt.getName();

		if (null != send && null != receive && null != channel) {
			System.out.println("[GHMessageBusImpl] Tranciever factory:"
					+ rt.getTrancieverFactory());
			// getFactory loads and caches the factory class named by the route, so routes naming
			// the same class share one factory instance.
			MessageTrancieverFactory.getFactory(rt.getTrancieverFactory())
					.createRoute(rt);
			System.out
					.println("[GHMessageBusImpl] Construct transmitter for Sender:"
							+ send + " Route:" + channel);
			transmitterMap.put(channel, rt);
			System.out
					.println("[GHMessageBusImpl] Construct receiver for Receiver:"
							+ receive
							+ " Route:"
							+ channel
							+ " Key:"
							+ receive + "_" + channel);
			receiverMap.put(receive + "_" + channel, rt);
			routeMap.put(channel, rt);
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Mirror of createRoute: lets the factory tear the route down, then drops the transmitterMap
	 * and receiverMap entries.
	 */
	public boolean deleteRoute(Route rt) {
		String send = rt.getSender();
		String receive = rt.getReceiver();
		String channel = rt.getName();

		if (null != send && null != receive && null != channel) {
			MessageTrancieverFactory.getFactory(rt.getTrancieverFactory())
					.deleteRoute(rt);
			System.out
					.println("[GHMessageBusImpl] Delete transmitter for Sender:"
							+ send + " Route:" + channel);

			transmitterMap.remove(channel);
			System.out
					.println("[GHMessageBusImpl] Delete receiver for Receiver:"
							+ receive + " Route:" + channel);

			receiverMap.remove(receive + "_" + channel);
			return true;
		} else {
			return false;
		}

	}

	/**
	 * The site argument is not used; every receiverMap key is returned, each in
	 * "receiver_routeName" form, in HashMap order.
	 */
	public String[] availableIncomingRoutes(String site) {
		ArrayList tmp = new ArrayList();
		for (Iterator iter2 = receiverMap.keySet().iterator(); iter2.hasNext();) {

			String channel = (String) iter2.next();
			tmp.add(channel);
		}
		int size = tmp.size();

		String bindName[] = new String[size];
		for (int i = 0; i < size; i++) {
			bindName[i] = (String) tmp.get(i);
		}
		return bindName;
	}

	/**
	 * Returns every route name in transmitterMap, in HashMap order; site is not used.
	 */
	public String[] availableOutgoingRoutes(String site) {
		ArrayList tmp = new ArrayList();
		for (Iterator iter1 = transmitterMap.keySet().iterator(); iter1
				.hasNext();) {

			String channel = (String) iter1.next();
			tmp.add(channel);
		}
		int size = tmp.size();
		String bindName[] = new String[size];
		for (int i = 0; i < size; i++) {
			bindName[i] = (String) tmp.get(i);
		}
		return bindName;
	}

	/**
	 * Attaches the receiver to every route whose receiver matches its site.
	 */
	public void registerReceiver(MessageReceiver receiver_)
			throws RegisterReceiverException {
		log.info("[registerReceiver1] Register receiver.");

		registerReceiver(receiver_, true);

	}

	/**
	 * Register receiver
	 * 
	 * @param receiver_
	 * @param allRoutes
	 * @throws RegisterReceiverException
	 */

	public void registerReceiver(MessageReceiver receiver_, boolean allRoutes)
			throws RegisterReceiverException {
		// Appending "_" makes the prefix test below match whole site names: site "B" gives "B_",
		// which matches "B_orders" but not "BX_orders".
		String site = receiver_.getSite() + "_";
		log.info("[registerReceiver] Register receiver for Site " + site);
		// With allRoutes false, only the route named by the receiver's own channel is tried, and a
		// missing route or an existing receiver makes it throw.
		if (!allRoutes) {
			doRegisterReceiver((site + receiver_.getChannel()), receiver_);
			return;
		}

		for (Iterator iter1 = receiverMap.keySet().iterator(); iter1.hasNext();) {

			String channel = (String) iter1.next();
			log.info("[registerReceiver] Found an available route " + channel);
			// Each matching route is registered in turn; if one throws, for example as a
			// duplicate, the loop stops and routes already registered stay attached.
			if (channel.startsWith(site)) {
				doRegisterReceiver(channel, receiver_);
			}

		}

	}

	/**
	 * Like the single-route form but takes the route name explicitly instead of the receiver's
	 * channel.
	 */
	public void registerReceiver(final String routeId, MessageReceiver receiver_)
			throws RegisterReceiverException {
		if (null == routeId || null == receiver_) {
			throw new RegisterReceiverException(
					"Unable to register receiver, neither route id nor "
							+ "receiver can be null.");
		}
		doRegisterReceiver(receiver_.getSite() + "_" + routeId, receiver_);
	}

	/**
	 * unregister receiver
	 * 
	 * @param receiver_
	 * @throws RegisterReceiverException
	 */

	public void unregisterReceiver(MessageReceiver receiver_)
			throws RegisterReceiverException {
		// Detaches the receiver from every route whose key starts with its site; matching routes
		// with no receiver attached are only logged.
		String channel = null;
		String site = receiver_.getSite() + "_";

		log.info("[unregisterReceiver] Unregister receiver for Site " + site);
		for (Iterator iter1 = receiverMap.keySet().iterator(); iter1.hasNext();) {

			channel = (String) iter1.next();
			log.info("[unregisterReceiver] Unregister me from route " + channel);
			if (channel.startsWith(site)) {
				unregisterReceiver(channel);
			}

		}
	}

	/**
	 * Builds the same "site_route" key as registerReceiver(String, MessageReceiver).
	 */
	public void unregisterReceiver(String routeId, MessageReceiver receiver_)
			throws RegisterReceiverException {
		unregisterReceiver(receiver_.getSite() + "_" + routeId);
	}

	/**
	 * Get transmitter.
	 * 
	 */
	public MessageTransmitter getTransmitter() {
		// Double-checked creation: the unlocked test avoids locking once the wrapper exists, and
		// the locked retest keeps two threads from each building one.
		if (null == transmitterWrapper) {
			synchronized (transmitterMap) {
				if (null == transmitterWrapper) {
					transmitterWrapper = new MessageTransmitterWraper(this);
				}
			}
		}
		return transmitterWrapper;
	}

	/**
	 * Package-level lookup used by MessageTransmitterWraper: channel_ is a route name, and an
	 * unknown name throws rather than returning null.
	 */
	MessageTransmitter getTransmitter(String channel_)
			throws MessageTransmitException {

		MessageTransmitter myTransmitter = null;
		Route rt = (Route) transmitterMap.get(channel_);

		if (null == rt) {
			throw new MessageTransmitException("No route is available, Channel: "
					+ channel_);
		}

		// The transmitter is cached on the Route, so the factory's createTransmitter runs at most
		// once per route; it shares the transmitterMap lock with getTransmitter().
		if (null == (myTransmitter = rt.getMessageTransmitter())) {
			synchronized (transmitterMap) {
				if (null == (myTransmitter = rt.getMessageTransmitter())) {
					// need check again
					try {
						myTransmitter = MessageTrancieverFactory.getFactory(
								rt.getTrancieverFactory()).createTransmitter(rt);
					} catch (InitException e) {
						throw new MessageTransmitException(
								"Fail to init transmitter.");
					}

					rt.setMessageTransmitter(myTransmitter);
				}
			}
		}
		return myTransmitter;
	}

	/**
	 * Get receiver
	 * 
	 * @param site
	 *            The receiving site
	 * @param channel
	 *            The route name
	 * @return Message bus receiver
	 */
	public MessageReceiver getReceiver(String site, String channel)
			throws RegisterReceiverException {
		// Passing null as the receiver makes a wrapper with no callback target, which is attached
		// to the route and returned for polling through getMessage; it blocks any later
		// registration on the same route until unregistered.
		return doRegisterReceiver((site + "_" + channel), null);
	}

	private void writeObject(ObjectOutputStream s) throws IOException {
		s.defaultWriteObject();
	}

	private void readObject(ObjectInputStream s) throws IOException,
			ClassNotFoundException {
		s.defaultReadObject();
		// Only the logger needs rebuilding; the maps and hostName come back through
		// defaultReadObject, and transmitterWrapper is rebuilt on demand.
		log = Category.getInstance(getClass());
	}

	/**
	 * Looks up routeName_ as a receiverMap key; an unknown key throws "No route for this
	 * receiver." and a route that already has a receiver throws "Duplicate receiver.".
	 */
	private MessageReceiver doRegisterReceiver(String routeName_,
			MessageReceiver receiver_) throws RegisterReceiverException {
		MessageReceiverWraper handler = null, myHandler = null;

		System.out
				.println("[doRegisterReceiver] Register receiver, route = "
						+ routeName_);
		System.out.println("[doRegisterReceiver] Check size of route : "
				+ receiverMap.size());
		Route rt = (Route) receiverMap.get(routeName_);
		if (null != rt) {
			if (null != (handler = (MessageReceiverWraper) rt
					.getMessageReceiver())) {
				throw new RegisterReceiverException("Duplicate receiver.");
			}
			// Checked again under the receiverMap lock because another thread may have attached a
			// receiver between the first check and here.
			synchronized (receiverMap) { // need check again
				if (null != (handler = (MessageReceiverWraper) rt
						.getMessageReceiver())) {
					throw new RegisterReceiverException("Duplicate receiver.");
				}

				try {
					// hostName is handed on as the load-balancer node name; building the wrapper
					// also makes the factory create the transport receiver.
					myHandler = new MessageReceiverWraper(hostName, routeName_,
							rt, receiver_);
					if (null != receiver_) {
						// Site and channel on the wrapper come from the application receiver,
						// replacing the route name the wrapper constructor set as channel.
						myHandler.setSite(receiver_.getSite());
						myHandler.setChannel(receiver_.getChannel());
					}
				} catch (NamingException e) {
					throw new RegisterReceiverException(
							"Fail to init receiver : " + e.getMessage());
				} catch (InitException e) {
					throw new RegisterReceiverException(
							"Fail to init receiver : " + e.getMessage());
				}

				// The route keeps this wrapper until unregisterReceiver removes it.
				rt.setMessageReceiver(myHandler);
			}
		} else {
			throw new RegisterReceiverException("No route for this receiver.");
		}
		return myHandler;
	}

	/**
	 * Removes the wrapper from the route and closes its session with rollback; an unknown route
	 * key returns silently, and a route without a receiver is only logged. A close failure is
	 * rethrown after the wrapper is already removed from the route.
	 */
	private void unregisterReceiver(String routeName_)
			throws RegisterReceiverException {
		MessageReceiverWraper handler = null;

		log.info("[unregisterReceiver] Unregister receiver, route = "
				+ routeName_);
		Route rt = (Route) receiverMap.get(routeName_);
		if (null != rt) {
			synchronized (receiverMap) {
				if (null != (handler = (MessageReceiverWraper) rt
						.removeMessageReceiver())) {
					try {
						System.out
								.println("[MessageBusImpl::unregisterReceiver] before close session .....");
						handler.closeSession(true);
						System.out
								.println("[MessageBusImpl::unregisterReceiver] after close session .....");
						return;
					} catch (Exception e) {
						throw new RegisterReceiverException(
								"Fail to close connection for this receiver : "
										+ e.getMessage());
					}
				}
				log.info("[unregisterReceiver] Route name : " + routeName_
						+ " is not found.");
			}
		}
	}

	/**
	 * Splits the "|"-separated resource list, gathers every /map/route node from each resource,
	 * and builds Routes from the combined list.
	 */
	private Route[] loadHandlerMap(String routeMapFiles_)
			throws NoRoutingTableException, Exception {
		ArrayList routeList = new ArrayList();
		String[] routeFiles = SMUtility.splitByToken(routeMapFiles_, "|", false);
		for (int i = 0; i < routeFiles.length; i++) {
			ArrayList fileRoutes = loadRouteConfile(routeFiles[i]);
			// A resource that is missing or fails to parse yields null and is skipped, so the
			// other files still load.
			if (null != fileRoutes) {
				routeList.addAll(fileRoutes);
			}
		}
		return loadRoutes(routeList);
	}

	private ArrayList loadRouteConfile(String routeFile_) {
		InputStream io = null;
		ArrayList routeList = null;

		try {
			// Files are class-path resources resolved through this class's loader, not file-system
			// paths.
			io = getClass().getClassLoader().getResourceAsStream(routeFile_);
			if (null == io) {
				throw new NoRoutingTableException("File " + routeFile_
						+ " is not found!");
			}
			routeList = XMLHelper.getNodesFromDocument(XMLHelper.read(io), "/map/route");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				io.close();
			} catch (Exception e) {
				;
			}
		}
		return routeList;
	}

	/**
	 * Builds a Route per node, requiring type, name, sender, receiver and trancieverFactory
	 * attributes. A node lacking one of them, or failing while its properties are read, is logged
	 * and skipped; a node with no attributes at all aborts the whole load.
	 */
	private Route[] loadRoutes(ArrayList routeList_)
			throws NoRoutingTableException, Exception {
		HashSet routes = new HashSet();

		try {
			org.w3c.dom.NamedNodeMap attributes = null;
			Node type = null, name = null, sender = null, receiver = null, trancieverFactory = null, route = null;
			for (int i = 0; i < routeList_.size(); i++, attributes = null, type = null, name = null, sender = null, receiver = null, route = null) {
				route = (Node) routeList_.get(i);
				attributes = route.getAttributes();
				if (null == attributes) {
					throw new Exception("Error when loading route : "
							+ "route attributes are missing.");
				}
				try {
					type = attributes.getNamedItem("type");
					name = attributes.getNamedItem("name");
					sender = attributes.getNamedItem("sender");
					receiver = attributes.getNamedItem("receiver");
					trancieverFactory = attributes
							.getNamedItem("trancieverFactory");

					if (null == type || null == name || null == sender
							|| null == receiver || null == trancieverFactory) {
						throw new Exception("Error when loading route : "
								+ "missing important attributes.");
					}

					Route rt = new Route();
					rt.setMessageBus(this);
					rt.setType(type.getNodeValue());
					rt.setName(name.getNodeValue());
					rt.setSender(sender.getNodeValue());
					rt.setReceiver(receiver.getNodeValue());
					rt.setTrancieverFactory(trancieverFactory.getNodeValue());
					populateTServer(rt, route);

					System.out.println("************************************************************");
					System.out.println(rt.toString());
					System.out.println("************************************************************");

					// Duplicates are decided by Route.equals against every route kept so far, so
					// the first one kept wins.
					boolean isDup = false;
					for (Iterator ite = routes.iterator(); ite.hasNext();) {

						if (rt.equals(ite.next())) {
							isDup = true;
						}

					}
					if (!isDup) {
						routes.add(rt);
					}
				} catch (Exception e) {
					log.warn("[loadHandlerMap] Unable to read routing table.", e);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("Load table failis!" + e.toString());
		}

		// The array follows HashSet iteration order, so route order need not match the order in
		// the files.
		Route[] result = new Route[routes.size()];

		int index = 0;
		for (Iterator iter = routes.iterator(); iter.hasNext(); index++) {

			result[index] = (Route) iter.next();
		}
		return result;
	}

	/**
	 * Copies property name/value pairs into the route. When the transportationServer lookup
	 * returns null, the route's own property nodes form a single server; otherwise the properties
	 * of the i-th transportationServer are stored under index i, so two servers give indexes 0 and
	 * 1.
	 */
	private void populateTServer(Route route, Node routeNode)
			throws NoRoutingTableException, Exception {

		ArrayList transportationServers = XMLHelper.getNodesFromDocument(
				routeNode, "transportationServer");
		if (null == transportationServers) {
			System.out
					.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> Single Server");
			ArrayList properties = XMLHelper.getNodesFromDocument(routeNode,
					"property");

			for (int i = 0; null != properties && i < properties.size(); i++) {
				NamedNodeMap attributes = ((Node) properties.get(i))
						.getAttributes();
				if (null == attributes) {
					// Reading stops at the first property without attributes or without both name
					// and value; later properties of the same node are ignored.
					break;
				}

				Node name = attributes.getNamedItem("name");
				Node value = attributes.getNamedItem("value");

				if (null == name || null == value) {
					break;
				}

				route.setProperty(name.getNodeValue(), value.getNodeValue());
			}
		} else {
			System.out
					.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> Multi-server");
			for (int i = 0; i < transportationServers.size(); i++) {
				ArrayList properties = XMLHelper.getNodesFromDocument(
						(Node) transportationServers.get(i), "property");

				// Same stopping rule as the single-server loop, applied to each server separately.
				for (int j = 0; null != properties && j < properties.size(); j++) {
					NamedNodeMap attributes = ((Node) properties.get(j))
							.getAttributes();
					if (null == attributes) {
						break;
					}

					Node name = attributes.getNamedItem("name");
					Node value = attributes.getNamedItem("value");

					if (null == name || null == value) {
						break;
					}

					route
							.setProperty(i, name.getNodeValue(), value
									.getNodeValue());
				}
			}
		}
	}
}
