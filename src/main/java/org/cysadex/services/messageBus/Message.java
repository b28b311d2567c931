package org.cysadex.services.messageBus;

import java.io.Serializable;

/**
 * A message contains information which will be exchanged between processes 
 * within a pyramid engine and a market server. The message information 
 * includes a unique identifier, the sender of the message, the receiver of 
 * the message, the payload of the message, and the type of the message. To 
 * track the progress of a process, three other pieces of information are 
 * invovled, the route, the source process, and the return route. The 
 * detailed explanations of these information are available below.
 * 
 * The sender information is used to identify the process sending the message.
 * The sender information includes the name of the process and the host name 
 * of the computer running this process. The name of the sender process should 
 * be unuiqe in the same host. The exact format of the sender information is:
 * - <process_name>_<host_name> 
 * 
 * The receiver information is used to track the destination of an incoming 
 * message. So, the format of the receiver information should be like this:
 * <tiers_of engine>/<engine_name>/<process_name>
 * 
 * The sender and receiver information is autocopied into the following 
 * messages, which are sent to the sender of the current message to reply 
 * the result.
 * 
 * The payload is the real information to be sent. For example, if someone 
 * is submitting a buy order, the payload is the search string which is 
 * used to match the products.
 * 
 * The type information is used to indicate the message is a system message 
 * or a trade message. So, a system message is only used for the communication 
 * between the processes inside a pyramid engine. For a trade message, the 
 * sender information is for the local engine, and the receiver information 
 * is for the receiving engine. Thus, the system message should be sent only 
 * to the engine sending it out. While the trade engine is sent to another 
 * engine.
 * 
 * Each piece of payload is marked with a unique id. The correspondent action 
 * telled by the payload is called job. This job happens no matter the payload. 
 * So, the information about the states of a job is not sent back. Instead, 
 * a message presenting the job is sent back to indicate the current state of 
 * the correspoding job.
 * 
 * The engine name is marked in each piece of information to help audit/route 
 * them. The source engine is not necessarily the sender engine. The source engine 
 * information is created when the message has been created. For example, a request 
 * for accepting orders will be sent to the Exchange D engine. The Exchange D engine 
 * will receive the message. Actually, this information is telling the exchange D 
 * engine not sending the messages to the exchange engine. Since the exchange engine 
 * is the real one requesting the information. So, the source engine of this message 
 * should be exchange engine.
 * 
 * Another engine name is used to show the real destination engine of the current 
 * message. Under most conditions, the sender engine is the same as the destination 
 * engine. However, for a trade to trade-order message, the sender engine is the 
 * engine dealing with the request, while the destination engine is the real receiver 
 * engine. Or, for a system message, the sender engine stand for the engine issuing 
 * the message while the destination engine is the same as the sender engine since 
 * only the issuer engine can receive the message. However, the destination engine 
 * is an empty string when there is only one engine. In this case, we do not need 
 * the engine information at all.
 */

public abstract class Message {
	
  /** System message is used internal among processes. */
  public static final int SYSTEM_MSG = 0;
  
  /** Trade message is used between engines. */
  public static final int TRADE_MSG  = 1;
  
  /** The route information contained in a message. This is the primary route. */
  public static String ROUTE = "route";
  
  /** The route information contained in a message. This is for the reply. */
  public static String REPLY_ROUTE = "reply-route";
  
  /** The source engine name. */
  public static String SOURCE_ENGINE = "source-engine";
  
  /** The destination engine name. */
  public static String DESTINATION_ENGINE = "destination-engine";
  
  /** The sender. */
  public static String SENDER = "sender";
  
  /** The receiver. */
  public static String RECEIVER = "receiver";
  
  /**
   * Route and reply route start as null, unlike the other string fields, so callers must
   * null-check them before use.
   */
  private String route = null;
  
  private String replyRoute = null;
  
  /**
   * New messages default to SYSTEM_MSG until setType is called.
   */
  int myType = SYSTEM_MSG;
  
  /**
   * The id and the engine, sender and receiver names start as empty strings rather than null, so
   * an unset value compares equal to "".
   */
  String id = "";
  
  String myDestinationEngine = "";
  
  String myReceiver = "";
  
  String mySourceEngine = "";
  
  String mySender = "";
  
  /**
   * The payload must be Serializable so it can be carried between processes; it stays null until
   * setPayload is called.
   */
  Serializable payload = null;
  
  /**
   * Message does not implement Serializable, so this value has no effect on its own serialization.
   */
  static final long serialVersionUID = 3439575132844252199L;
  
  public void setRoute(String theRoute) {
    route = theRoute;
  }
  
  public String getRoute() {
    return route;
  }
  
  public void setReplyRoute(String theReplyRoute) {
    replyRoute = theReplyRoute;
  }
  
  public String getReplyRoute() {
    return replyRoute;
  }
  
  /**
   * No check is made that the value is SYSTEM_MSG or TRADE_MSG; any int is stored as given.
   */
  public void setType(int type) {
    myType = type;
  }
  
  public int getType() {
    return myType;
  }
  
  public void setId(String theId) {
    id = theId;
  }
  
  public String getId() {
    return id;
  }
  
  /**
   * An empty string here stands for the case with only one engine, where no engine information is
   * needed.
   */
  public void setDestinationEngine(String engine) {
    myDestinationEngine = engine;
  }
  
  public String getDestinationEngine() {
    return myDestinationEngine;
  }
  
  public void setReceiver(String theReceiver) {
    myReceiver = theReceiver;
  }
  
  public String getReceiver() {
    return myReceiver;
  }
  
  public void setSourceEngine(String theEngine) {
    mySourceEngine = theEngine;
  }
  
  public String getSourceEngine() {
    return mySourceEngine;
  }
  
  public void setSender(String theSender) {
    mySender = theSender;
  }
  
  public String getSender() {
    return mySender;
  }
  
  /**
   * The reference is stored as given, so later changes to the object are seen through this
   * message.
   */
  public void setPayload(Serializable o) {
    payload = o;
  }
  
  public Serializable getPayload() {
    return payload;
  }
  
}
