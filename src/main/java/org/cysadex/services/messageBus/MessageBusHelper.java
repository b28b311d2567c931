package org.cysadex.services.messageBus;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.cysadex.util.xml.XMLHelper;

/**
 * Reads route definitions from an XML routing table with route elements under /map/route.
 */
public class MessageBusHelper {
	
	  /**
	   * Loads the routing table from a stream.
	   * 
	   * @param inStream
	   *            the stream containing the routing table.
	   * @return the list of the Routes readed from the stream.
	   */
	  public static Route[] loadRoutesFile(InputStream inStream) {
	    ArrayList nodes = null;
	    try {

	      // With a null stream, the exception is caught just below, and nodes stays null.
	      if (null == inStream) {
	        throw new NoRoutingTableException("input stream is not null.");
	      } // if

	      // loads the route map file, then
	      // get the routes from file
	      nodes = XMLHelper.getNodesFromDocument(XMLHelper.read(inStream), "/map/route");
	    } catch (Exception e1) {
	      // Read or parse errors are only printed; nodes stays null and loading continues.
	      e1.printStackTrace();
	    } finally {
	      try {
	        // Closing a null stream throws, which is swallowed here.
	        inStream.close();
	      } catch (Exception ignored) {
	      }
	    } // finally

	    // When nodes is null, loadRoutes fails and an empty array is returned; callers get no
	    // routes rather than an exception.
	    try {
	      return loadRoutes(nodes);
	    } catch (Exception e1) {
	      e1.printStackTrace();
	      return new Route[0];
	    } // try
	  } // loadRoutesFile(1)

	  /**
	   * Loads routes from a list of nodes.
	   * 
	   * @param nodes
	   *            the list of nodes containing routes' information.
	   * @return the Route maps loaded from the file.
	   * @throws NoRoutingTableException
	   */
	  private static Route[] loadRoutes(ArrayList nodes) throws NoRoutingTableException, Exception {
	    // record all the routes into the list
	    HashSet theRoutes = new HashSet();

	    try {

	      // the xpath used to extract the route
	      String xpath = null;
	      // The list of all route nodes.
	      ArrayList routeNodes = null;

	      // A route with no attributes aborts the whole loop through the outer catch, while other
	      // bad routes are only skipped.
	      for (int i = 0; i < nodes.size(); i++) {
	        Node oneNode = (Node) nodes.get(i);

	        // get the attributes of each route
	        NamedNodeMap attributes = oneNode.getAttributes();
	        if (null == attributes) {
	          throw new Exception("Error when loading route : route attributes are missing.");
	        } // if

	        try {
	          // check if all the required parameters are contained.
	          Node type = null;
	          // Attribute lookups start as null, so every value is checked before use.
	          Node typeDes = null;
	          Node name = null;
	          Node sender = null;
	          Node receiver = null;
	          Node trancieverFactory = null;

	          // get all atts
	          type = attributes.getNamedItem("type");
	          // The older attribute name "note" is used when "typeDes" is absent.
	          typeDes = attributes.getNamedItem("typeDes");
	          if (null == typeDes) {
	            typeDes = attributes.getNamedItem("note");
	          } // if

	          name = attributes.getNamedItem("name");
	          sender = attributes.getNamedItem("sender");
	          receiver = attributes.getNamedItem("receiver");
	          trancieverFactory = attributes.getNamedItem("trancieverFactory");

	          // typeDes is not in this check, so a route lacking both typeDes and note throws at
	          // setTypeDes and is skipped by the inner catch.
	          if (null == type || null == name || null == sender || null == receiver || null == trancieverFactory) {
	            throw new Exception("Error when loading route : missing important attributes.");
	          } // if

	          Route newRoute = new Route();
	          newRoute.setType(type.getNodeValue());
	          newRoute.setTypeDes(typeDes.getNodeValue());
	          newRoute.setName(name.getNodeValue());
	          newRoute.setSender(sender.getNodeValue());
	          newRoute.setReceiver(receiver.getNodeValue());
	          newRoute.setTrancieverFactory(trancieverFactory.getNodeValue());

	          // loads the properties into the route
	          // read all the properties of this route
	          xpath = "property";
	          // Property elements are looked up relative to this route node, not the whole
	          // document.
	          routeNodes = XMLHelper.getNodesFromDocument(oneNode, xpath);
	          for (int j = 0; null != routeNodes && j < routeNodes.size(); j++) {
	            // oneNode, attributes and name are reused here; this is harmless because the outer
	            // loop fetches them again on its next pass.
	            oneNode = (Node) routeNodes.get(j);
	            attributes = oneNode.getAttributes();
	            if (null == attributes) {
	              // The first property without attributes, name or value ends property reading for
	              // this route; later properties are ignored.
	              break;
	            } // if

	            name = attributes.getNamedItem("name");
	            Node value = attributes.getNamedItem("value");
	            if (null == name || null == value) {
	              break;
	            } // if

	            newRoute.setProperty(name.getNodeValue(), value.getNodeValue());
	          } // for

	          // check if this route has been recorded
	          Iterator iter = theRoutes.iterator();
	          boolean containNew = false;
	          while (iter.hasNext()) {
	            Route aRoute = (Route) iter.next();

	            if (newRoute.equals(aRoute)) {
	              containNew = true;
	              break;
	            } // if
	          } // while

	          if (!containNew) {
	            // not routes found, add the given route
	            theRoutes.add(newRoute);
	          } // if
	        } catch (Exception e) {
	          // a route that cannot be read is reported and skipped
	          System.out.println("[MessageBusHelper::loadRoute] Unable to read routing table:"
	              + e.toString());
	        } // try
	      } // for
	    } catch (Exception e1) {
	      // Only failures outside a single route reach here; they are wrapped and rethrown, and
	      // loadRoutesFile turns them into an empty result.
	      e1.printStackTrace();
	      throw new Exception("Load table failis!" + e1.toString());
	    }
	    // The routes come from a HashSet, so their order in the array is not the order in the
	    // file.
	    return (Route[]) theRoutes.toArray(new Route[0]);

	  } // loadRoutes(1)
}
