package org.cysadex.services.messageBus.test;

import java.util.Properties;

import org.cysadex.services.messageBus.DataReceivingException;
import org.cysadex.services.messageBus.Message;
import org.cysadex.services.messageBus.MessageBus;
import org.cysadex.services.messageBus.MessageReceiver;

class TestReceiver implements MessageReceiver {

    private String site = null;
    private String channel = null;

    TestReceiver(String site, String channel) {
        this.setSite(site);
        this.setChannel(channel);
    }

    public void setSite(String site) {

        this.site = site;
    }

    public String getSite() {
        return this.site;
    }

    public void setChannel(String channel) {

        this.channel = channel;
    }

    public String getChannel() {
        return this.channel;
    }

    public void setRealReceiver(MessageReceiver receiver) {
    }

    public void onMessage(Message message) {

        System.out.println("I got a message -> " + message.getPayload());
    }

    /**
     * No messages are kept here, so both getMessage overloads return null whatever the timeout.
     */
    public Message getMessage(long timeout) throws DataReceivingException {

        return null;
    }

    public Message getMessage() throws DataReceivingException {

        return null;
    }

    public void closeSession(boolean closeAllSession) {
    }

    /**
     * Reports zero because nothing is ever stored.
     */
    public int getMessageCount() {

        return 0;
    }

    public static void main(String args[]) {

        Properties setup = new Properties();
        setup.setProperty(MessageBus.BUS_CLASS,
                "org.cysadex.services.messageBus.MessageBusImpl");
        setup.setProperty(MessageBus.ROUTE_MAP, "GHMessageRoute.xml");

        MessageBus bus = MessageBus.getMessageBus(setup);
        try {

            // Registration comes before transmission so the receiver is in place when the message
            // is sent.
            bus.registerReceiver(new TestReceiver("MDE", "test"));

            Message message = MessageBus.createMessage();
            message.setSender("MDE");
            message.setRoute("test");
            message.setPayload("ok");

            bus.getTransmitter().transmit(message);

        } catch (Exception e) {
            // Any failure from registering or transmitting is printed, and main ends without
            // rethrowing it.
            e.printStackTrace();
        }

    }
}
