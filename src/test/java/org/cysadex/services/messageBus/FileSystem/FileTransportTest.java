/*
 * Exercises the FILE transport on routes whose repository is a fresh temporary directory. One
 * route names its files by a sequence number, and the other builds the name from the message id. A
 * direct FileNamePolicy check then covers each template keyword. Messages go out through the
 * shared bus's transmitter, and the written files are read back to check their contents.
 */
package org.cysadex.services.messageBus.FileSystem;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.cysadex.services.messageBus.Message;
import org.cysadex.services.messageBus.MessageBus;
import org.cysadex.services.messageBus.MessageBusTest;
import org.cysadex.services.messageBus.MessageTransmitException;
import org.cysadex.services.messageBus.Route;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The file transport and its file name templates.
 */
public class FileTransportTest {

	static MessageBus bus;

	static File repository;

	@BeforeClass
	public static void createBus() throws Exception {
		bus = MessageBus.getMessageBus(MessageBusTest.busProperties());
		repository = Files.createTempDirectory("repository").toFile();
		createRoute("files", "msg-%SEQNO%.txt");
		createRoute("escape", "%PATH%/%FILENAME%");
	}

	static void createRoute(String name, String fileName) {
		Route rt = new Route();
		rt.setName(name);
		rt.setType("FILE");
		rt.setSender("MDE");
		rt.setReceiver("ARCHIVE");
		rt.setTrancieverFactory("org.cysadex.services.messageBus.FileSystem.FSTrancieverFactoryImpl");
		rt.setProperty("repository-path", repository.getPath() + "/");
		rt.setProperty("file-name", fileName);
		assertTrue(bus.createRoute(rt));
	}

	static void transmit(String route, String id, String payload) throws Exception {
		Message m = MessageBus.createMessage();
		m.setRoute(route);
		m.setId(id);
		m.setPayload(payload);
		bus.getTransmitter().transmit(m);
	}

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()));
	}

	@Test
	public void eachMessageGetsAFileOfItsOwn() throws Exception {
		// The id is empty because this route's template doesn't use it. The file names show SEQNO
		// giving 0 and then 1 on this route, one file per message.
		transmit("files", "", "first");
		transmit("files", "", "second");
		assertEquals("first", read(new File(repository, "msg-0.txt")));
		assertEquals("second", read(new File(repository, "msg-1.txt")));
	}

	@Test
	public void nameOutsideTheRepositoryIsRefused() throws Exception {
		new File(repository, "in").mkdir();
		// With id root/in/kept.txt, the template %PATH%/%FILENAME% gives in/kept.txt, since the
		// first segment is dropped (as the policy check below shows). The in directory is made
		// beforehand.
		transmit("escape", "root/in/kept.txt", "kept");
		assertEquals("kept", read(new File(repository, "in/kept.txt")));
		try {
			// This name resolves to ../escaped.txt, outside the repository. The transmit must
			// throw, and no file may appear beside the repository.
			transmit("escape", "root/../escaped.txt", "escaped");
			fail("wrote outside the repository");
		} catch (MessageTransmitException expected) {
		}
		assertFalse(new File(repository.getParentFile(), "escaped.txt").exists());
	}

	@Test
	public void policyFillsDatePathFilenameAndKeywords() {
		// Trace of the first call: DATE(yyyy) gives the current year, PATH gives the id's
		// directories after the first segment (sub), and FILENAME gives the last segment (x.txt).
		// HAPPY takes the keyword set below, UNKNOWN keeps its tags, and SEQNO is 0. An id without
		// a slash leaves PATH unfilled and takes SEQNO 1.
		FileNamePolicy policy = new FileNamePolicy(
				"%DATE(yyyy)%/%PATH%/%FILENAME%-%HAPPY%-%UNKNOWN%-%SEQNO%");
		policy.setKeyword("HAPPY", "fellsgood");
		String year = new SimpleDateFormat("yyyy").format(new Date());
		assertEquals(year + "/sub/x.txt-fellsgood-%UNKNOWN%-0",
				policy.getFilename("root/sub/x.txt"));
		assertEquals(year + "/%PATH%/y-fellsgood-%UNKNOWN%-1", policy.getFilename("y"));
	}
}
