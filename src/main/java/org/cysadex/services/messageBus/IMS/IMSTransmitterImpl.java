package org.cysadex.services.messageBus.IMS;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

import org.cysadex.services.messageBus.Message;
import org.cysadex.services.messageBus.MessageTransmitException;
import org.cysadex.services.messageBus.MessageTransmitter;
import org.cysadex.services.messageBus.Route;

/**
 * Sends messages through the IMS singleton under the route's name.
 */
public final class IMSTransmitterImpl implements MessageTransmitter {

    private static final long serialVersionUID = 3439536522284252000L;

    private HashMap myReceiver = null;

    private Route route = null;

    private int count = 0;

    private boolean passByReference = false;

    public IMSTransmitterImpl(Route rt) {
        super();
        route = rt;
        // Route property "passByReference" defaults to false; any value other than "true" (case
        // ignored) keeps copying on.
        passByReference = Boolean.valueOf(
                route.getProperty("passByReference", new Boolean(
                        passByReference).toString())).booleanValue();

    }

    public void transmit(Message msg) throws MessageTransmitException {
        try {
            // Without pass-by-reference the payload is replaced by a serialized copy before
            // sending; a payload that can't be serialized becomes a MessageTransmitException.
            if (!passByReference) {
                msg.setPayload(deepClone(msg.getPayload()));
            }
            IMS.getInstance().sendMessage(route.getName(), msg);
            // Counted only after sendMessage returns without throwing.
            count++;
        } catch (MessageTransmitException e) {
            throw e;
        } catch (Exception e) {
            throw new MessageTransmitException(
                    "Unable to send message to receiver "
                            + route.getReceiver() + " :" + e.getMessage());
        }
    }

    public int getMessageCount() {
        return count;
    }

    /**
     * Copies through Java serialization; null and String payloads are returned unchanged since
     * strings are immutable.
     */
    private Serializable deepClone(Serializable scr) throws Exception {
        if (null == scr || scr instanceof String)
            return scr;
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        new ObjectOutputStream(byteOut).writeObject(scr);
        ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut
                .toByteArray());
        return (Serializable) new ObjectInputStream(byteIn).readObject();
    }
}
