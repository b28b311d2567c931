package org.cysadex.services.messageBus.IMS;

import org.cysadex.services.messageBus.InitException;
import org.cysadex.services.messageBus.MessageReceiver;
import org.cysadex.services.messageBus.MessageTrancieverFactory;
import org.cysadex.services.messageBus.MessageTransmitter;
import org.cysadex.services.messageBus.Route;

/**
 * Factory producing IMS transmitters and receivers; routes need no creation or deletion here, so
 * those calls report false.
 */
public class IMSTrancieverFactoryImpl extends MessageTrancieverFactory {

    public IMSTrancieverFactoryImpl() {
        super();
    }

   
    public boolean createRoute(Route rt) {
        return false;
    }

   
    public boolean deleteRoute(Route rt) {
        return false;
    }

    
    public MessageTransmitter createTransmitter(Route rt)
            throws InitException {
        try {
            return new IMSTransmitterImpl(rt);
        } catch (Exception e) {
            throw new InitException(e.getMessage());
        }

    }

    
    public MessageReceiver createReceiver(String serviceName,
            String receiverName, Route rt, MessageReceiver receiver)
            throws InitException {
        boolean isGlobal = true;
        String type = rt.getType();

        // A route type containing "-g" yields a receiver with no callback, so start and stop do
        // nothing and callers must poll.
        if (-1 != type.indexOf("-g")) {
            isGlobal = false;
        }

        try {
            if (isGlobal) {
                IMSReceiverImpl ims = new IMSReceiverImpl(receiverName, rt,
                        receiver);
                // The sync flag is set only on receivers that have a callback.
                if (-1 != type.indexOf("-sync")) ims.setIsSync(true);
                else ims.start();
                return ims;
            } else {
                return new IMSReceiverImpl(receiverName, rt,
                        null);
            }
        } catch (Exception e) {
            throw new InitException(e.getMessage());
        }
    }

}
