/*
 * Checks the dialogs through the Gui helpers. Each test starts the blocking call with later, so
 * the event thread waits inside the modal dialog. The test thread then finds that dialog with
 * dialog(), checks its buttons and text, and clicks an answer. The value the call returned is read
 * afterwards from a one-element array. A dialog must be answered before a test ends, since
 * dialog() returns the first showing modal dialog it finds and a leftover one could be picked up.
 */
package sb.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sb.viewer.Gui.*;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.event.HyperlinkEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * AlertDialog, its text popup, the save chooser and the strings they show.
 */
class DialogTest
{
	@BeforeAll
	static void english()
	{
		// The language is set through a static call once before all tests, so every title, button
		// and menu text matched below is the English one.
		Strings.setLanguage("en");
	}

	/**
	 * find gives null when no button has this text, so an absent button throws
	 * NullPointerException rather than giving false. The checks of OK and More below therefore
	 * need those buttons present but hidden.
	 */
	static boolean showing(JDialog dialog, String button)
	{
		return find(dialog, JButton.class, b -> button.equals(b.getText())).isShowing();
	}

	@Test
	void confirmShowsTheAskedButtonsAndReturnsTheOneClicked() throws Exception
	{
		int[] result = new int[1];
		// The array lets the lambda on the event thread hand back the int that the blocking call
		// returns. It is read only after answer has waited for the dialog to close.
		later(() -> result[0] = AlertDialog.showConfirmDialog("Overwrite?", AlertDialog.YES_NO_CANCEL_OPTION));
		JDialog dialog = dialog();
		assertEquals("Confirmation", dialog.getTitle());
		assertTrue(showing(dialog, "Yes") && showing(dialog, "No") && showing(dialog, "Cancel"));
		assertFalse(showing(dialog, "OK") || showing(dialog, "More"));
		// The confirmation shows its type through a label that carries an icon.
		assertNotNull(find(dialog, JLabel.class, l -> l.getIcon() != null));
		answer("No");
		assertEquals(AlertDialog.NO_OPTION, result[0]);

		// Without options a confirmation asks OK / Cancel.
		later(() -> result[0] = AlertDialog.showMessageDialog(null, "Go on?", AlertDialog.CONFIRMATION_ALERT));
		assertTrue(showing(dialog(), "OK"));
		answer("Cancel");
		// Cancel on the OK / Cancel pair gives CANCEL_OPTION.
		assertEquals(AlertDialog.CANCEL_OPTION, result[0]);

		// A given title keeps the type's buttons.
		later(() -> result[0] = AlertDialog.showMessageDialog("Note", "Saved", AlertDialog.INFO_ALERT));
		// The title passed in is shown as given, while the buttons still come from INFO_ALERT.
		assertEquals("Note", dialog().getTitle());
		answer("OK");
		assertEquals(AlertDialog.OK_OPTION, result[0]);
	}

	@Test
	void errorDialogShowsTheStackTraceOnMoreAndTheTextOnLess() throws Exception
	{
		// A real exception is passed, so its stack trace holds frames of this class; the More
		// check below looks for them.
		later(() -> AlertDialog.showErrorDialog(new IllegalStateException("boom")));
		JDialog dialog = dialog();
		assertEquals("Error", dialog.getTitle());
		JEditorPane text = find(dialog, JEditorPane.class, p -> true);

		// More and Less change the text while the dialog stays open. answer would call settle,
		// which waits up to 200 × 50 ms = 10 s for no dialog to be showing.
		answerWithoutClosing("More");
		assertTrue(text.getText().contains("at sb.viewer.DialogTest"), text.getText());
		assertTrue(showing(dialog, "Less"));
		answerWithoutClosing("Less");
		assertTrue(text.getText().contains("IllegalStateException: boom"));
		// Less goes back to the exception's class and message, with no stack frame line left.
		assertFalse(text.getText().contains("at sb.viewer"));
		answer("OK");
	}

	/**
	 * Same lookup as answer but without settle, for buttons that leave the dialog open.
	 */
	static void answerWithoutClosing(String button) throws Exception
	{
		edt(find(dialog(), JButton.class, b -> button.equals(b.getText()))::doClick);
	}

	@Test
	void aLinkGoesToTheRequestHandlerAndIsDroppedWithoutOne() throws Exception
	{
		List<URL> handled = new ArrayList<URL>();
		int[] result = new int[1];
		URL url = new URL("http://localhost/help");

		// The second argument receives each activated link, and the call then returns
		// URL_RESPONSE.
		later(() -> result[0] = AlertDialog.showWarningDialog("<a href=\"" + url + "\">help</a>", handled::add));
		follow(url);
		assertEquals(AlertDialog.URL_RESPONSE, result[0]);
		assertEquals(List.of(url), handled);

		later(() -> result[0] = AlertDialog.showWarningDialog("<a href=\"" + url + "\">help</a>"));
		follow(url);
		// Without a handler the call still returns, here with 0, and handled keeps its single
		// entry from the first call.
		assertEquals(0, result[0]);
		assertEquals(1, handled.size());
	}

	static void follow(URL url) throws Exception
	{
		JEditorPane text = find(dialog(), JEditorPane.class, p -> true);
		// The ACTIVATED event is fired straight at the pane on the event thread, as a click on the
		// link would fire it.
		edt(() -> text.fireHyperlinkUpdate(new HyperlinkEvent(text, HyperlinkEvent.EventType.ACTIVATED, url)));
		settle();
	}

	@Test
	void rightClickOnDialogTextOffersOnlyCopyAndSelectAllOnReadOnlyText() throws Exception
	{
		later(() -> AlertDialog.showInfoDialog("Some text"));
		JEditorPane text = find(dialog(), JEditorPane.class, p -> true);

		// BUTTON3 is the right button; a MOUSE_CLICKED event is dispatched directly to the pane.
		click(text, MouseEvent.BUTTON3);
		TextPopup popup = null;
		// The popup opens in a window of its own, so each showing window is searched until one
		// holds a TextPopup.
		for (Window window : Window.getWindows())
			if (popup == null && window.isShowing())
				popup = find(window, TextPopup.class, p -> true);
		List<String> enabled = new ArrayList<String>();
		for (java.awt.Component item : popup.getComponents())
			if (item instanceof JMenuItem && item.isEnabled())
				enabled.add(((JMenuItem) item).getText());
		// Only enabled items are collected: on read-only text exactly these two must be enabled,
		// in this order.
		assertEquals(List.of("Copy", "Select All"), enabled);

		JMenuItem selectAll = find(popup, JMenuItem.class, i -> "Select All".equals(i.getText()));
		edt(selectAll::doClick);
		// trim allows for whitespace the pane keeps around the message.
		assertEquals("Some text", text.getSelectedText().trim());
		answer("OK");
	}

	@Test
	void saveChooserAsksBeforeOverwriting(@TempDir File tmp) throws Exception
	{
		File taken = new File(tmp, "taken.jpg");
		// The file exists before the chooser opens, so choosing it raises the overwrite question.
		assertTrue(taken.createNewFile());
		File[] result = new File[1];

		// No asks for a file again; Yes keeps the one chosen.
		later(() -> result[0] = Context.fileSaveDialog(null, "taken.jpg"));
		choose(taken);
		assertTrue(find(dialog(), JEditorPane.class, p -> true).getText().contains("already exists"));
		answer("No");
		// After No the chooser is showing again, so choose has to be called a second time.
		choose(taken);
		answer("Yes");
		assertEquals(taken, result[0]);

		later(() -> result[0] = Context.fileSaveDialog(null, "taken.jpg"));
		choose(taken);
		answer("Cancel");
		// Cancel on the question ends the whole call with null rather than asking again.
		assertNull(result[0]);
	}

	@Test
	void stringsGiveTheTextOrTheKeyBetweenExclamationMarks()
	{
		assertEquals("Information", Strings.getString("informationMsgTitle"));
		// An unknown key comes back wrapped in exclamation marks, not as null or an exception.
		assertEquals("!noSuchKey!", Strings.getString("noSuchKey"));
	}
}
