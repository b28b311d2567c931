/*
 * Test double for MessageReceiver that records what arrives. onMessage puts each message in a
 * blocking queue and notes the calling thread, so a test can wait on next() and see whether
 * delivery ran on the sender's thread. The polling and session methods do nothing, and both
 * getMessage methods return null.
 */
package org.cysadex.services.messageBus;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * An application receiver for the tests: keeps each delivered message and the thread that
 * delivered it.
 */
public class CollectingReceiver implements MessageReceiver {

	public final LinkedBlockingQueue messages = new LinkedBlockingQueue();

	/**
	 * Volatile because the delivering thread writes it and the test thread reads it.
	 */
	public volatile Thread lastThread = null;

	private String site = null;

	private String channel = null;

	public CollectingReceiver(String site) {
		this.site = site;
	}

	/**
	 * Waits up to timeout ms for the oldest recorded message and returns null if none arrives in
	 * time. A timeout of 0 only checks once.
	 */
	public Message next(long timeout) throws InterruptedException {
		return (Message) messages.poll(timeout, TimeUnit.MILLISECONDS);
	}

	public void onMessage(Message message) {
		lastThread = Thread.currentThread();
		messages.add(message);
	}

	public void setSite(String site) {
		this.site = site;
	}

	public String getSite() {
		return site;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getChannel() {
		return channel;
	}

	public void setRealReceiver(MessageReceiver receiver) {
	}

	public Message getMessage(long timeout) {
		return null;
	}

	public Message getMessage() {
		return null;
	}

	public void closeSession(boolean rollback) {
	}

	public int getMessageCount() {
		return messages.size();
	}
}
