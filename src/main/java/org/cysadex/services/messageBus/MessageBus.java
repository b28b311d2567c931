package org.cysadex.services.messageBus;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Bus instances are cached per class name, so all callers asking for the same bus class share one
 * instance and its routes.
 */
public abstract class MessageBus implements Serializable {
	
	  static final long					serialVersionUID	= 3439536987644252199L;

	  /**
	   * The key used to get the host name for all the routes.
	   */
	  public static String					HOST_NAME			= "gh.message.host.name";

	  /**
	   * The key used to get the Java class used to create the message bus.
	   */
	  public static String					BUS_CLASS			= "gh.message.bus.class";

	  /**
	   * The key used to get the routing table.
	   */
	  public static String					ROUTE_MAP			= "gh.message.route.map";

	  /** Record all the message buses created. */
	  private static Map				messageBuses		= Collections.synchronizedMap(new HashMap());

	  /**
	   * Returns a cached message bus.
	   * 
	   * @param props
	   *            the properties of the bus.
	   * @return the cached or newly created message bus, or null if it could not be created.
	   */
	  public static MessageBus getMessageBus(Properties props) {
	    // Double-checked lookup: the first read holds the map's lock only for the lookup, and the
	    // second read under the lock stops two threads creating the same bus twice.
	    MessageBus bus = null;

	    // Without a bus class name there is nothing to instantiate, so null is returned instead of
	    // throwing.
	    String busClassName = props.getProperty(BUS_CLASS);
	    if (null == busClassName) {
	      return null;
	    } // if

	    // check if the message bus was created.
	    if (null == (bus = (MessageBus) messageBuses.get(busClassName))) {
	      // synchronize this block
	      synchronized (messageBuses) {

	        // check if the message bus was really not created.
	        if (null == (bus = (MessageBus) messageBuses.get(busClassName))) {

	          // really create the message bus.
	          bus = MessageBus.createMessageBus(busClassName, props);

	          // A failed creation is not cached, so a later call with the same class name tries
	          // again.
	          if (null != bus) {
	            // put into the bus cache
	            messageBuses.put(busClassName, bus);
	          } // if
	        } // if
	      } // synchronized
	    } // if

	    // The cached bus is returned even if the props differ from those it was first built with;
	    // only BUS_CLASS selects the instance.
	    return bus;
	  } // getMessageBus(1)

	  /**
	   * Creates a message bus based on the bus class name and properties.
	   * 
	   * @param busClassName
	   *            the name of the message Java class.
	   * @param props
	   *            the properties of the bus
	   * @return the message bus created with the given Java class and properties. If anything goes
	   *         wrong, the returned object is null.
	   */
	  private static MessageBus createMessageBus(String busClassName, Properties props) {
	    // Creation happens at most once per class name while creation succeeds, so this line marks
	    // each real instantiation.
	    System.out.println("[MessageBus::createMessageBus] Bus Classname : " + busClassName);

	    MessageBus theBus = null;

	    // The class must have a public no-argument constructor and extend MessageBus; otherwise
	    // the cast or newInstance throws and null is returned.
	    try {
	      // create a Java object based on the class name
	      theBus = (MessageBus) Class.forName(busClassName).newInstance();

	      // initiate the bus
	      theBus.init(props);
	    } catch (Exception se) {
	      // Any failure, including one inside init, is only printed; the caller sees just a null
	      // bus.
	      se.printStackTrace();
	      theBus = null;
	    } // try

	    return theBus;
	  } // createMessageBus(2)
	  
	  /**
	   * If this message bus is the primary transmission bus for routing the outgoing messages which
	   * are routed to more than one route.
	   */
	  public abstract boolean getIsPrimaryRoute();

	  /**
	   * Sets if this message bus is the primary transmission bus for routing the outgoing messages
	   * which are routed to more than one route.
	   */
	  public abstract void setIsPrimaryRoute(boolean isPrimaryRoute);

	  /**
	   * Gets the route with the given name.
	   * 
	   * @param routeName
	   *            the name of the route.
	   */
	  public abstract Route getRoute(String routeName);

	  /**
	   * Gets all routes maintained by this bus.
	   * 
	   * @return all routes maintained by this bus.
	   */
	  public abstract Route[] getRoutes();

	  /**
	   * Creates a route.
	   * 
	   * @param newRoute
	   *            the new route to be added.
	   * @return the success of adding the new route.
	   */
	  public abstract boolean createRoute(Route newRoute);

	  /**
	   * Gets all the available incoming routes, which has the given process_name as its receiver.
	   * 
	   * @param destEngine
	   *            the name of the receiver process
	   * @return all the available routes, which will return messages to the given process. If no
	   *         route was found the length of the array is zero.
	   */
	  public abstract String[] availableIncomingRoutes(String destEngine);

	  /**
	   * Gets all the available outgoing routes, which has the given destEngine as its receiver.
	   * 
	   * @param destEngine
	   *            the name of the destination engine
	   * @return all the available routes, which will return messages to the given process. If no
	   *         route was found the length of the array is zero.
	   */
	  public abstract String[] availableOutgoingRoutes(String destEngine);

	  /**
	   * Registers the message receiver.
	   * 
	   * @param theReceiver
	   *            the receiver class of this process.
	   * @throws RegisterReceiverException
	   *             if anything goes wrong.
	   */
	  public abstract void registerReceiver(MessageReceiver theReceiver) throws RegisterReceiverException;

	  /**
	   * Registers the message receiver on a given route.
	   * 
	   * @param route
	   * @param theReceiver
	   *            the receiver class of this process.
	   * @throws RegisterReceiverException
	   *             if anything goes wrong.
	   */
	  public abstract void registerReceiver(String route, MessageReceiver theReceiver)
	      throws RegisterReceiverException;

	  /**
	   * Unregisters the message receiver.
	   * 
	   * @param theReceiver
	   *            the receiver handler for this process.
	   * @throws RegisterReceiverException
	   *             if anything goes wrong.
	   */
	  public abstract void unregisterReceiver(MessageReceiver theReceiver) throws RegisterReceiverException;

	  /**
	   * Unregisters the message receiver on a given route.
	   * 
	   * @param route
	   * @param theReceiver
	   *            the receiver handler for this process.
	   * @throws RegisterReceiverException
	   *             if anything goes wrong.
	   */
	  public abstract void unregisterReceiver(String route, MessageReceiver theReceiver)
	      throws RegisterReceiverException;

	  /**
	   * Gets the message transmitter for this bus instance.
	   * 
	   * @return the message transmitter on this bus.
	   */
	  public abstract MessageTransmitter getTransmitter();

	  /**
	   * Creates a message receiver for an incomign route based on the classname
	   * 
	   * @param route
	   * @param destinationEngine
	   *            the name of the destination engine name
	   * @return the requested messager receiver. If anything goes wrong, null is returned.
	   */
	  public abstract MessageReceiver getReceiver(String route, String destinationEngine)
	      throws RegisterReceiverException;

	  /**
	   * Initiates this message bus.
	   * <UL>
	   * <LI>The following parameters should be contained in the properties which will be used to
	   * initialize this message bus:
	   * <LI><B>gh.message.host.name: </B>The host name which will be associated with all the routes.
	   * <LI><B>gh.message.bus.class: </B>the Java class name of this message bus.
	   * <LI><B>gh.message.route.map: </B>The routing table map containing all the specification of
	   * the routes can be used by this message bus.
	   * </UL>
	   * 
	   * @param props
	   *            the parameters used to initiate this message bus.
	   */
	  protected abstract void init(Properties props);

	  /**
	   * Creates an empty message.
	   * 
	   * @return a new message.
	   */
	  public static Message createMessage() {
	    // Every message built here is a MessageImpl, whatever bus class is in use.
	    return new MessageImpl();
	  } // createMessage(0);

}
