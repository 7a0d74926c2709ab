/*
 * Builds a MainFrame on the event thread before each test and disposes it after. Each build uses
 * the working folder as home, a fresh cache folder and English texts. Tests reach the frame's
 * private buttons, labels and maps by field name through reflection and press buttons with edt.
 * They read results from the status label, whose text starts "path, WxH, ...". Opening goes
 * through the modal chooser, so open calls later, choose and settle in that order. The walk tests
 * share the folder tree that tree builds.
 */
package sb.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sb.viewer.Gui.*;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Map;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The main window as Viewer.go makes it, driven through its buttons, mark labels and the remote's
 * calls, on folder trees the tests make.
 */
class MainFrameTest
{
	@TempDir
	File tmp;
	/**
	 * The folder that Context.cacheDir names; tests count its files to see what the frame cached.
	 */
	File cache;
	MainFrame frame;

	// The walk tree: root holds no picture and the folders d0 (two pictures and the folders s0
	// and s1 with one each), d1 (empty) and d2 (one picture), in the order listFiles gives them.
	File root, d0, d1, d2, s0, s1;

	/**
	 * Context fields are static, so each test sets them again before it builds the frame,
	 * replacing whatever an earlier test left.
	 */
	@BeforeEach
	void show() throws Exception
	{
		// getAbsolutePath of the empty path gives the working folder without a trailing slash, so
		// one is appended.
		Context.homeDir = new File("").getAbsolutePath() + "/";
		cache = new File(tmp, "cache");
		cache.mkdir();
		Context.cacheDir = cache.getPath();
		Strings.setLanguage("en");
		edt(() -> {
			Context.mainFrame = frame = new MainFrame();
			frame.setVisible(true);
		});
	}

	@AfterEach
	void close() throws Exception
	{
		edt(frame::dispose);
	}

	void tree() throws Exception
	{
		root = new File(tmp, "root");
		// dirs gives the folders in listFiles order, which need not be a, b, c, so d0, d1 and d2
		// are taken by position; d1 stays empty.
		File[] top = dirs(root, "a", "b", "c");
		d0 = top[0];
		d1 = top[1];
		d2 = top[2];
		picture(new File(d0, "p1.jpg"), 40, 30);
		picture(new File(d0, "p2.png"), 40, 30);
		File[] sub = dirs(d0, "x", "y");
		// picture returns the file it wrote, so getParentFile gives the folder that holds it.
		s0 = picture(new File(sub[0], "s0.gif"), 40, 30).getParentFile();
		s1 = picture(new File(sub[1], "s1.jpg"), 40, 30).getParentFile();
		picture(new File(d2, "c.jpg"), 40, 30);
	}

	/** Makes the folders and gives them back in the order listFiles lists them. */
	static File[] dirs(File parent, String... names)
	{
		for (String name : names)
			new File(parent, name).mkdirs();
		// The order comes from listFiles, not from names, so callers must use the returned array.
		return parent.listFiles(File::isDirectory);
	}

	/** Open with root picked in the chooser. */
	void open(File root) throws Exception
	{
		// later is needed because the click opens the modal chooser, which blocks the event thread
		// until choose answers it. settle then waits for the chooser to close.
		later(this.<JButton>field("jbOpen")::doClick);
		choose(root);
		settle();
	}

	void start(File root) throws Exception
	{
		open(root);
		press("jbStart");
	}

	void press(String button) throws Exception
	{
		// doClick runs inside invokeAndWait, so the click's listeners have run by the time press
		// returns.
		edt(this.<JButton>field(button)::doClick);
	}

	<T> T field(String name) throws Exception
	{
		return Gui.field(frame, name);
	}

	String label(String name) throws Exception
	{
		return this.<JLabel>field(name).getText();
	}

	String status() throws Exception
	{
		return label("jlStatus");
	}

	/** The folder of the picture shown. */
	File shown() throws Exception
	{
		// The status starts with the picture's path before the first ", ", so its parent is the
		// folder shown. For "No file" the parent is null.
		return new File(status().split(", ")[0]).getParentFile();
	}

	int[] shownSize() throws Exception
	{
		// The second field is WIDTHxHEIGHT, for example "40x30" gives {40, 30}.
		String[] size = status().split(", ")[1].split("x");
		return new int[] { Integer.parseInt(size[0]), Integer.parseInt(size[1]) };
	}

	/** Presses > once for each folder given, which must then be the one shown. */
	void nextShows(File... folders) throws Exception
	{
		for (File expected : folders)
		{
			press("jbNext");
			assertEquals(expected, shown());
		}
	}

	@Test
	void openAndNextWalkDepthFirstPassingEmptyFoldersToTheEnd() throws Exception
	{
		tree();
		start(root);

		assertEquals(root, Context.rootFolder);
		// The path is quoted because temporary paths may hold regex characters. Either of d0's
		// pictures may come first.
		assertTrue(status().matches(Pattern.quote(d0.getPath()) + "/p[12]\\.(jpg|png), 40x30, \\d+ bytes, 1 of 2"),
				status());
		// Depth first: d0's second picture, then s0 and s1 inside d0, then d2; d1 holds no picture
		// and is never shown.
		nextShows(d0, s0, s1, d2);
		assertTrue(status().endsWith("1 of 1"), status());
		press("jbNext");
		// After the last picture the view is empty.
		assertEquals("No file", status());
	}

	@Test
	void forwardAndRewindLeaveTheFolderAndPrevStopsAtTheFirstPicture() throws Exception
	{
		tree();
		start(root);

		// Forward leaves the folder at once: from d0's first picture it goes to s0, then to s1.
		press("jbForward");
		assertEquals(s0, shown());
		press("jbForward");
		assertEquals(s1, shown());
		press("jbRewind");
		assertEquals(s0, shown());
		String first = status();
		// s0 holds one picture, so Prev has nothing before it and the status stays the same.
		press("jbPrev");
		assertEquals(first, status());

		// Back into the parent and on again: each child folder is seen once.
		press("jbRewind");
		assertEquals(d0, shown());
		// Rewind lands on d0's first picture, so the first > shows d0's other one.
		nextShows(d0, s0, s1, d2);
	}

	@Test
	void skipAndReplayLeaveTheParentFolder() throws Exception
	{
		tree();
		start(root);
		// Two presses of > pass d0's two pictures and reach s0.
		press("jbNext");
		press("jbNext");
		assertEquals(s0, shown());

		press("jbSkip");
		// Skip leaves d0 altogether, passing s1, and goes to d2; Replay goes back to s0.
		assertEquals(d2, shown());
		press("jbReplay");
		assertEquals(s0, shown());
	}

	@Test
	void markLabelsToggleTheFolderAndEachPicture() throws Exception
	{
		tree();
		start(root);

		// A left click toggles a mark. The right click below leaves the file mark as it was.
		click(field("jlDirMark"), MouseEvent.BUTTON1);
		click(field("jlFileMark"), MouseEvent.BUTTON1);
		assertEquals("D", label("jlDirMark"));
		assertEquals("F", label("jlFileMark"));
		click(field("jlFileMark"), MouseEvent.BUTTON3);
		assertEquals("F", label("jlFileMark"));

		press("jbNext");
		// The next picture is still in d0, so the folder mark stays, while the file mark belongs
		// to each picture and reads empty.
		assertEquals("D", label("jlDirMark"));
		assertEquals("", label("jlFileMark"));
		click(field("jlDirMark"), MouseEvent.BUTTON1);
		assertEquals("", label("jlDirMark"));
		// Unmarking the folder leaves one entry: the marked picture.
		assertEquals(1, this.<Map<?, ?>>field("htFilesToCopy").size());
	}

	@Test
	void copyPutsEveryMarkedFolderAndPictureUnderAFreeName() throws Exception
	{
		tree();
		start(root);
		click(field("jlDirMark"), MouseEvent.BUTTON1);
		press("jbNext");
		press("jbNext");
		// Two presses of > reach s0's picture, which is marked on its own, apart from the marked
		// folder d0.
		click(field("jlFileMark"), MouseEvent.BUTTON1);
		File out = new File(tmp, "out");
		new File(out, d0.getName()).mkdirs();
		// out already holds d0's name and that name with -1, so the folder copy must go to -2.
		new File(out, d0.getName() + "-1").mkdirs();

		later(this.<JButton>field("jbCopy")::doClick);
		choose(out);
		// An information dialog reports the copy and is answered so that the call returns.
		assertEquals("Information", dialog().getTitle());
		answer("OK");

		File copy = new File(out, d0.getName() + "-2");
		assertTrue(new File(copy, "p1.jpg").isFile() && new File(copy, "p2.png").isFile());
		assertTrue(new File(copy, s0.getName() + "/s0.gif").isFile());
		assertTrue(new File(copy, s1.getName() + "/s1.jpg").isFile());
		// The folder copy keeps its subfolders, while the single marked picture goes straight into
		// out.
		assertTrue(new File(out, "s0.gif").isFile());
	}

	@Test
	void copyMergesIntoAnExistingFolder() throws Exception
	{
		File source = picture(new File(tmp, "src/sub/b.jpg"), 4, 4).getParentFile().getParentFile();
		File target = new File(tmp, "target");
		new File(target, "sub").mkdirs();
		assertTrue(new File(target, "old.txt").createNewFile());

		// Called directly, so no chooser or dialog is involved.
		frame.copyFileOrDirectory(source, target);

		assertTrue(new File(target, "old.txt").isFile());
		// The old file survives and b.jpg lands in the existing sub, so the copy merges rather
		// than replaces; equal length is the check used for the copy.
		assertTrue(new File(target, "sub/b.jpg").length() == new File(source, "sub/b.jpg").length());
	}

	@Test
	void resizeFitsALargePictureIntoTheViewAndBack() throws Exception
	{
		// 2400x1600 does not fit the scroll pane, and the picture is shown unfitted at first, with
		// an empty R label.
		picture(new File(tmp, "root/big.gif"), 2400, 1600);
		start(new File(tmp, "root"));
		assertEquals("", label("jlResized"));

		click(field("jlResized"), MouseEvent.BUTTON1);

		JScrollPane pane = field("jScrollPane1");
		int[] size = shownSize();
		assertEquals("R", label("jlResized"));
		assertTrue(size[0] <= pane.getWidth() && size[1] <= pane.getHeight(), status());
		// The fitted size lies inside the pane and keeps the 3:2 ratio within 0.02.
		assertEquals(1.5, size[0] / (double) size[1], 0.02);
		File[] cached = cache.listFiles();
		assertEquals(1, cached.length);
		// The fitted picture is written once to the cache, at the width shown.
		assertEquals(size[0], ImageIO.read(cached[0]).getWidth());

		click(field("jlResized"), MouseEvent.BUTTON1);
		// A second click shows the full size again and clears R.
		assertTrue(status().contains(", 2400x1600, "), status());
		assertEquals("", label("jlResized"));
	}

	@Test
	void rotateTurnsByQuarterTurnsAndReusesTheCachedTurn() throws Exception
	{
		picture(new File(tmp, "root/big.jpg"), 2400, 1600);
		start(new File(tmp, "root"));

		edt(frame::rcRotateRight);
		int[] turned = shownSize();
		// A quarter turn of a wide picture is taller than wide, and it is shown fitted, so R is
		// set.
		assertTrue(turned[0] < turned[1], status());
		assertEquals("R", label("jlResized"));
		edt(frame::rcRotateRight);
		assertTrue(shownSize()[0] > shownSize()[1], status());
		edt(frame::rcRotateLeft);
		assertEquals(turned[0], shownSize()[0]);
		// Turning left after two right turns gives the quarter turn again, and the cache holds
		// only two files: the quarter and the half turn.
		assertEquals(2, cache.listFiles().length);
	}

	@Test
	void cacheKeepsTheNewestHundredTurnedPictures() throws Exception
	{
		// There are 101 pictures and each is turned once, so one more turn is made than the 100
		// the checks below allow.
		for (int i = 0; i < 101; i++)
			picture(new File(tmp, "root/" + i + ".jpg"), 8, 6);
		start(new File(tmp, "root"));

		for (int i = 0; i < 101; i++)
		{
			edt(frame::rcRotateRight);
			press("jbNext");
		}

		assertEquals(100, this.<Map<?, ?>>field("htCacheFiles").size());
		// Both the map and the folder hold 100 entries, so one cached turn has been dropped from
		// each.
		assertEquals(100, cache.listFiles().length);
	}

	@Test
	void scrollMovesAPictureLargerThanTheView() throws Exception
	{
		picture(new File(tmp, "root/big.jpg"), 2400, 1600);
		start(new File(tmp, "root"));
		// An empty edt call runs whatever start left queued, so the pane is laid out before
		// scrolling.
		edt(() -> {});
		JScrollPane pane = field("jScrollPane1");

		edt(frame::rcScrollDown);
		edt(frame::rcScrollRight);
		Point moved = pane.getViewport().getViewPosition();
		assertTrue(moved.x > 0 && moved.y > 0, moved.toString());
		edt(frame::rcScrollUp);
		edt(frame::rcScrollLeft);
		Point back = pane.getViewport().getViewPosition();
		// One step up and one step left bring the view back to within 2 pixels of the corner.
		assertTrue(back.x <= 2 && back.y <= 2, back.toString());
	}

	@Test
	void clearEmptiesTheViewAndStopForgetsTheRoot() throws Exception
	{
		tree();
		start(root);

		press("jbClear");
		assertEquals("No file", status());
		press("jbNext");
		// Clear empties the view but keeps the place in the walk, so > goes on to d0's second
		// picture.
		assertTrue(status().endsWith("2 of 2"), status());

		press("jbStop");
		assertEquals("No file", status());
		assertNull(Context.rootFolder);
		press("jbStart");
		// Stop also forgets the root, so Start has nothing to show.
		assertEquals("No file", status());
	}

	@Test
	void closingTheWindowEmptiesTheCache() throws Exception
	{
		assertTrue(new File(cache, "old.jpg").createNewFile());
		edt(() -> {
			// The close operation is set to dispose, so handling the event only disposes the
			// window.
			frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
		});
		assertEquals(0, cache.listFiles().length);
	}

	@Test
	void remoteButtonsReachTheWindowThroughLircd() throws Exception
	{
		tree();
		File socket = new File(tmp, "lircd");
		// A Unix socket server plays the part of lircd. The property points the dispatcher at it
		// and is cleared in finally so no other test sees it.
		try (ServerSocketChannel lircd = ServerSocketChannel.open(StandardProtocolFamily.UNIX))
		{
			lircd.bind(UnixDomainSocketAddress.of(socket.getPath()));
			System.setProperty("org.lirc.socket.path", socket.getPath());
			open(root);

			LircDispatcher dispatcher = new LircDispatcher();
			dispatcher.setProcessor(frame);
			dispatcher.connectLirc();
			// accept returns the connection that connectLirc opened.
			try (SocketChannel client = lircd.accept())
			{
				// Each line holds a code, a repeat count in hex, a button name and a remote name.
				// KEY_PLAY starts the walk at 1 of 2.
				send(client, "0000000000000001 00 KEY_PLAY test\n");
				waitFor(() -> status().endsWith("1 of 2"));
				// A held button (repeat 01) and an unmapped one are passed over.
				send(client, "0000000000000002 01 KEY_CHANNELUP test\n0000000000000003 00 KEY_X test\n"
						+ "0000000000000004 00 KEY_GREEN test\n");
				// Lines are handled in order, so once F shows, the two lines before it have been
				// handled, and the unchanged status proves both were passed over.
				waitFor(() -> "F".equals(label("jlFileMark")));
				assertTrue(status().endsWith("1 of 2"), status());
				send(client, "0000000000000005 00 KEY_CHANNELUP test\n");
				// CHANNELUP with repeat 00 moves on to the second picture.
				waitFor(() -> status().endsWith("2 of 2"));
			}
		}
		finally
		{
			System.clearProperty("org.lirc.socket.path");
		}
	}

	interface Check
	{
		boolean holds() throws Exception;
	}

	static void send(SocketChannel channel, String lines) throws Exception
	{
		channel.write(ByteBuffer.wrap(lines.getBytes("US-ASCII")));
	}

	static void waitFor(Check check) throws Exception
	{
		// Polls up to 100 times, 50 ms apart, about five seconds. The final assertion then fails
		// if the check still does not hold.
		for (int i = 0; i < 100 && !check.holds(); i++)
			Thread.sleep(50);
		assertTrue(check.holds());
	}
}
