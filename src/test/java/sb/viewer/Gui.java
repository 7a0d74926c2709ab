package sb.viewer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * Drives the Swing windows from a test: runs code on the event thread, waits for modal dialogs
 * and answers them.
 */
class Gui
{
	interface Action
	{
		void run() throws Exception;
	}

	/** Runs on the event thread and waits; for actions that open no modal dialog. */
	static void edt(Action action) throws Exception
	{
		Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				action.run();
			}
			catch (Exception exc)
			{
				failure[0] = exc;
			}
		});
		if (failure[0] != null)
			throw failure[0];
	}

	/** Starts on the event thread without waiting; for actions that open a modal dialog. */
	static void later(Action action)
	{
		SwingUtilities.invokeLater(() -> {
			try
			{
				action.run();
			}
			catch (Exception exc)
			{
				throw new RuntimeException(exc);
			}
		});
	}

	/** The modal dialog on screen, once it is shown as modal. */
	static JDialog dialog() throws InterruptedException
	{
		for (int i = 0; i < 200; i++)
		{
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window.isShowing() && ((JDialog) window).isModal())
					return (JDialog) window;
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog shown");
	}

	/** Waits until no dialog is shown and the event thread has run what was queued. */
	static void settle() throws Exception
	{
		for (int i = 0; i < 200; i++)
		{
			boolean shown = false;
			for (Window window : Window.getWindows())
				shown |= window instanceof JDialog && window.isShowing();
			if (!shown)
				break;
			Thread.sleep(50);
		}
		edt(() -> {});
	}

	/** Clicks the button with this text in the modal dialog. */
	static void answer(String text) throws Exception
	{
		AbstractButton button = find(dialog(), AbstractButton.class,
				b -> text.equals(b.getText()) && b.isShowing());
		edt(button::doClick);
		settle();
	}

	/** Answers the modal file chooser with this file. */
	static void choose(File file) throws Exception
	{
		JFileChooser chooser = find(dialog(), JFileChooser.class, c -> true);
		edt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	static <T> T find(Component root, Class<T> type, Predicate<T> test)
	{
		if (type.isInstance(root) && test.test(type.cast(root)))
			return type.cast(root);
		if (root instanceof Container)
			for (Component child : ((Container) root).getComponents())
			{
				T found = find(child, type, test);
				if (found != null)
					return found;
			}
		return null;
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) throws Exception
	{
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}

	static void click(Component component, int button) throws Exception
	{
		edt(() -> component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), 0, 5, 5, 1, false, button)));
	}

	/** Writes a picture in the format its extension names; a PNG gets alpha. */
	static File picture(File file, int width, int height) throws Exception
	{
		file.getParentFile().mkdirs();
		String name = file.getName();
		BufferedImage image = new BufferedImage(width, height, name.endsWith(".png") ?
				BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, Color.RED.getRGB());
		ImageIO.write(image, name.substring(name.lastIndexOf('.') + 1), file);
		return file;
	}
}
