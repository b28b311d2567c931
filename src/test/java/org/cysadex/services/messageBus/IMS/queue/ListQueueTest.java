/*
 * Checks ListQueue's first-in-first-out order, its refusal of null, and the opening of what its
 * main method prints.
 */
package org.cysadex.services.messageBus.IMS.queue;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * The FIFO queue.
 */
public class ListQueueTest {

	@Test
	public void firstInFirstOutAndNullRefused() {
		ListQueue q = new ListQueue();
		// An empty queue returns null from deq rather than throwing, and enq(null) reports false.
		assertNull(q.deq());
		assertFalse(q.enq(null));
		q.enq("a");
		q.enq("b");
		assertEquals(2, q.length());
		assertEquals("a", q.deq());
		assertEquals("b", q.deq());
		assertEquals(0, q.length());
	}

	@Test
	public void mainPrintsAShortRun() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			ListQueue.main(new String[0]);
		} finally {
			System.setOut(console);
		}
		// Carriage returns are stripped so the check holds with either line ending. Only the start
		// of the output is compared.
		assertTrue(out.toString(), out.toString().replace("\r", "").startsWith(
				"Q length : 6\ndeq : a\nQ length : 5\ndeq : b\nQ length : 4\ndeq : c\nQ length : 3\n"));
	}
}
