package org.cysadex.services.messageBus.test;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * Job 12: the example programs, run through their main methods.
 */
public class ExamplesTest {

	@Test
	public void testReceiverGetsOk() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			TestReceiver.main(new String[0]);
			for (int i = 0; i < 50 && !out.toString().contains("I got a message -> ok"); i++) {
				Thread.sleep(100);
			}
		} finally {
			System.setOut(console);
		}
		assertTrue(out.toString(), out.toString().contains("I got a message -> ok"));
	}
}
