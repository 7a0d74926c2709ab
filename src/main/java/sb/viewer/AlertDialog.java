/*
 * Builds and shows a modal message dialog: an icon for the alert type, an HTML message pane, and a
 * row of buttons chosen by an option bitmask. Only the static show methods can create it. They all
 * end in the six-argument showMessageDialog, which builds a dialog, attaches a fresh Response, and
 * blocks until a button or link disposes the dialog. Button and hyperlink listeners write the
 * user's choice into that shared Response, which the caller reads afterwards. An attached
 * exception enables a details toggle that swaps the message for the stack trace and back.
 */
package sb.viewer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import olivamail.core.common.ComUtils;

public class AlertDialog extends JDialog
{
	private JPanel jContentPane = null;
	private JScrollPane jScrollPane1 = null;
	private JPanel jPanel1 = null;
	private JButton okButton = null;
	private JButton cancelButton = null;
	// Icon image index
	public static final int INFO_ALERT = 0;
	public static final int WARNING_ALERT = 1;
	public static final int ERROR_ALERT = 2;
	public static final int CONFIRMATION_ALERT = 3;

	/**
	 * Zero means no buttons were requested; showDialog replaces it with the type's default set.
	 */
	private static final int NONE_OPTION = 0;

	/**
	 * Each option is a single bit so they can be ORed into a mask, and a button's result is always
	 * exactly one of these bits.
	 */
	public static final int CANCEL_OPTION = 1;
	public static final int OK_OPTION = 2;
	public static final int NO_OPTION = 4;
	public static final int YES_OPTION = 8;

	// Pre-defined combination of options
	public static final int OK_CANCEL_OPTION = OK_OPTION | CANCEL_OPTION;
	public static final int YES_NO_OPTION = YES_OPTION | NO_OPTION;
	public static final int YES_NO_CANCEL_OPTION = YES_OPTION | NO_OPTION | CANCEL_OPTION;

	// Response URL
	public static final int URL_RESPONSE = 15;

	// Response type
	private Response response = null;

	static final long serialVersionUID = 4854812333131819902L;

	private JButton moreButton = null;
	/**
	 * Set by showDialog; when null, the details button is hidden and its handler does nothing.
	 */
	private Exception exception = null;
	/**
	 * Holds the message exactly as placed in the editor, including the centering paragraph
	 * wrapper, so collapsing the details view restores the same markup.
	 */
	private String text = null;
	private boolean more = false;

	private JEditorPane jEditorPane1 = null;

	// Size approximations
	private static final int widthSmall = 320;
	private static final int widthMedium = 450;
	private static final int widthLarge = 600;

	/**
	 * Starts as the width chosen by setText, and is then overwritten with the live size when
	 * details are expanded so collapsing can restore it.
	 */
	private int widthLast = widthMedium;

	private static final int heightSmall = 120;
	private static final int heightMedium = 150;
	private static final int heightLarge = 300;

	private int heightLast = 130;

	private JLabel jlIcon = null;

	private JButton yesButton = null;

	private JButton noButton = null;

	/**
	 * Private so that instances come only from showMessageDialog, which supplies the Response the
	 * listeners write to before the dialog is shown.
	 */
	private AlertDialog()
	{
		super();
		initialize();
	}

	private void initialize()
	{
		this.setResizable(false);
		this.setSize(widthMedium, heightMedium);
		this.setContentPane(getJContentPane());
		this.setTitle("");
	}

	/**
	 * The icon label sits on the west side at a fixed 60x60 size, the message fills the center,
	 * and the button row takes the south edge.
	 */
	private JPanel getJContentPane()
	{
		if (jContentPane == null)
		{
			jlIcon = new JLabel();
			jlIcon.setText("");
			jlIcon.setHorizontalAlignment(SwingConstants.CENTER);
			jlIcon.setHorizontalTextPosition(SwingConstants.CENTER);
			jlIcon.setPreferredSize(new Dimension(60, 60));
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getJScrollPane1(), BorderLayout.CENTER);
			jContentPane.add(getJPanel1(), BorderLayout.SOUTH);
			jContentPane.add(jlIcon, BorderLayout.WEST);
		}
		return jContentPane;
	}

	private JScrollPane getJScrollPane1()
	{
		if (jScrollPane1 == null)
		{
			jScrollPane1 = new JScrollPane();
			jScrollPane1.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			jScrollPane1.setViewportView(getJEditorPane1());
		}
		return jScrollPane1;
	}

	private JPanel getJPanel1()
	{
		if (jPanel1 == null)
		{
			jPanel1 = new JPanel();
			jPanel1.setPreferredSize(new java.awt.Dimension(10, 35));
			jPanel1.add(getYesButton(), null);
			jPanel1.add(getNoButton(), null);
			jPanel1.add(getOkButton(), null);
			jPanel1.add(getCancelButton(), null);
			jPanel1.add(getMoreButton(), null);
		}
		return jPanel1;
	}

	/**
	 * The OK, Cancel, Yes and No listeners all record their own option bit in the shared Response
	 * and dispose the dialog, which releases the blocked modal show.
	 */
	private JButton getOkButton()
	{
		if (okButton == null)
		{
			okButton = new JButton();
			okButton.setText(Strings.getString("okButton"));
			okButton.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					response.result = OK_OPTION;
					dispose();
				}
			});
		}
		return okButton;
	}

	private JButton getCancelButton()
	{
		if (cancelButton == null)
		{
			cancelButton = new JButton();
			cancelButton.setText(Strings.getString("cancelButton"));
			cancelButton.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					response.result = CANCEL_OPTION;
					dispose();
				}
			});
		}
		return cancelButton;
	}

	/**
	 * Sizes the dialog from the message length. For example, a 100-character text is at least 35
	 * characters, so the width is 450; it is not under 96, so it is not wrapped; it is under 260,
	 * so the height is 150. A null text becomes empty via nvl and gets the smallest 320x120 size.
	 */
	private void setText(String text)
	{
		// Reset null objects
		text = ComUtils.nvl(text);

		if (text.length() < 35)
			widthLast = widthSmall;
		else
			widthLast = widthMedium;

		// Adjust height to match text length
		if (text.length() < 96) // one line of text
		{
			// Short texts are centered by wrapping them in an HTML paragraph, which works because
			// the editor's content type is text/html.
			text = "<p align=\"center\">" + text + "</p>";
			setSize(widthLast, heightSmall);
		}
		else
		{
			if (text.length() < 260) // three lines of text
				setSize(widthLast, heightMedium);
			else
				// five lines or more of text
				setSize(widthLast, heightLarge);
		}

		jEditorPane1.setText(text);

		// Scroll at the top position
		jEditorPane1.setCaretPosition(0);

		// Save the text
		this.text = text;
	}

	/**
	 * An unknown type leaves the icon label empty. Each button whose bit is missing from the
	 * option mask is hidden, so a mask of 0 would hide them all; showDialog prevents that by
	 * replacing NONE_OPTION first.
	 */
	private void applyTypeView(int type, int option)
	{
		String iconName = null;

		switch (type)
		{
		case INFO_ALERT:
			iconName = "info.gif";
			break;
		case WARNING_ALERT:
			iconName = "warn.gif";
			break;
		case ERROR_ALERT:
			iconName = "error.gif";
			break;
		case CONFIRMATION_ALERT:
			iconName = "confirm.gif";
			break;
		}

		if (iconName != null)
		{
			Icon icon = null;
			try
			{
				// The icon is loaded as a class resource from the shared package folder. Any
				// exception here is only printed, and the dialog is shown without an icon.
				icon = new ImageIcon(getClass().getResource(Context.myPackagePath + iconName));
			}
			catch (Exception exc)
			{
				exc.printStackTrace();
			}

			if (icon != null)
				jlIcon.setIcon(icon);
		}

		if (!checkOption(option, YES_OPTION))
			yesButton.setVisible(false);

		if (!checkOption(option, NO_OPTION))
			noButton.setVisible(false);

		if (!checkOption(option, OK_OPTION))
			okButton.setVisible(false);

		if (!checkOption(option, CANCEL_OPTION))
			cancelButton.setVisible(false);

		// Relies on showDialog having stored the exception before this call.
		if (exception == null)
			moreButton.setVisible(false);
	}

	private boolean checkOption(int options, int checkedOption)
	{
		// For example, OK_CANCEL_OPTION is 3; 3 & YES_OPTION (8) is 0, so Yes is hidden, while 3 &
		// OK_OPTION (2) is 2, so OK stays visible.
		return (options & checkedOption) > 0;
	}

	/**
	 * Centers the dialog on the screen's center point and clamps its size to the usable window
	 * bounds, so an oversized dialog is shrunk before it is placed.
	 */
	private void center()
	{
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();

		// compute location to center this dialog on the screen
		Point center = ge.getCenterPoint();

		Rectangle bounds = ge.getMaximumWindowBounds();

		int w = Math.min(getWidth(), bounds.width);
		int h = Math.min(getHeight(), bounds.height);

		int x = center.x - w / 2;
		int y = center.y - h / 2;

		setBounds(x, y, w, h);
		if (isVisible())
			validate();
	}

	public static void showInfoDialog(String text)
	{
		showMessageDialog(null, text, null, INFO_ALERT, NONE_OPTION);
	}

	public static void showInfoDialog(String text, RequestHandler rh)
	{
		showMessageDialog(null, text, null, INFO_ALERT, NONE_OPTION, rh);
	}

	public static int showWarningDialog(String text)
	{
		return showMessageDialog(null, text, null, WARNING_ALERT, NONE_OPTION);
	}

	public static int showWarningDialog(String text, RequestHandler rh)
	{
		return showMessageDialog(null, text, null, WARNING_ALERT, NONE_OPTION, rh);
	}

	public static int showWarningDialog(String text, int option)
	{
		return showMessageDialog(null, text, null, WARNING_ALERT, option);
	}

	public static int showWarningDialog(String text, int option, RequestHandler rh)
	{
		return showMessageDialog(null, text, null, WARNING_ALERT, option, rh);
	}

	public static void showErrorDialog(String text)
	{
		showMessageDialog(null, text, null, ERROR_ALERT, NONE_OPTION);
	}

	public static void showErrorDialog(String text, RequestHandler rh)
	{
		showMessageDialog(null, text, null, ERROR_ALERT, NONE_OPTION, rh);
	}

	public static void showErrorDialog(Exception exception)
	{
		showMessageDialog(null, exception.toString(), exception, ERROR_ALERT, NONE_OPTION);
	}

	public static void showErrorDialog(Exception exception, RequestHandler rh)
	{
		showMessageDialog(null, exception.toString(), exception, ERROR_ALERT, NONE_OPTION, rh);
	}

	public static void showErrorDialog(String text, Exception exception)
	{
		showMessageDialog(null, text, exception, ERROR_ALERT, NONE_OPTION);
	}

	public static void showErrorDialog(String text, Exception exception, RequestHandler rh)
	{
		showMessageDialog(null, text, exception, ERROR_ALERT, NONE_OPTION, rh);
	}

	public static int showConfirmDialog(String text, int option)
	{
		return showMessageDialog(null, text, null, CONFIRMATION_ALERT, option);
	}

	public static int showConfirmDialog(String text, int option, RequestHandler rh)
	{
		return showMessageDialog(null, text, null, CONFIRMATION_ALERT, option, rh);
	}

	public static int showMessageDialog(String title, String text, int type)
	{
		return showMessageDialog(title, text, null, type, NONE_OPTION);
	}

	public static int showMessageDialog(String title, String text, int type, RequestHandler rh)
	{
		return showMessageDialog(title, text, null, type, NONE_OPTION, rh);
	}

	/**
	 * Passes a null handler, so a clicked link just closes the dialog and the caller gets the
	 * stored button result.
	 */
	private static int showMessageDialog(String title, String text, Exception exception, int type, int option)
	{
		return showMessageDialog(title, text, exception, type, option, null);
	}

	/**
	 * A null title takes the localized default for the type; an unknown type gets an empty title.
	 */
	private void showDialog(String title, String text, Exception exception, int type, int option, RequestHandler rh)
	{
		// A missing title and missing buttons get the type's defaults.
		if (title == null)
		{
			switch (type)
			{
			case INFO_ALERT:
				title = Strings.getString("informationMsgTitle");
				break;
			case ERROR_ALERT:
				title = Strings.getString("errorMessageTitle");
				break;
			case CONFIRMATION_ALERT:
				title = Strings.getString("confirmationMsgTitle");
				break;
			case WARNING_ALERT:
				title = Strings.getString("warningMessageTitle");
				break;
			default:
				title = "";
				break;
			}
		}

		// Confirmation alerts default to OK plus Cancel, and every other type defaults to OK
		// alone.
		if (option == NONE_OPTION)
			option = (type == CONFIRMATION_ALERT) ? OK_CANCEL_OPTION : OK_OPTION;

		this.setTitle(title);
		setText(text);
		this.exception = exception;
		applyTypeView(type, option);

		// Gives the message pane the same background as the button panel, replacing the gray set
		// when the editor was built.
		jEditorPane1.setBackground(jPanel1.getBackground());

		center();

		// The dialog is first shown non-modally so OK can request focus, then it is hidden and
		// shown again as modal.
		setVisible(true);
		okButton.requestFocus();

		setVisible(false);

		// Showing a modal dialog blocks this call until a listener disposes the dialog, which is
		// why the caller can read the Response afterwards.
		setModal(true);
		setVisible(true);
	}

	/**
	 * Returns URL_RESPONSE when a link was activated and a handler was given; otherwise it returns
	 * the bit of the button pressed.
	 */
	public static int showMessageDialog(String title, String text, Exception exception, int type, int option, RequestHandler rh)
	{
		AlertDialog af = new AlertDialog();

		// Create a response result
		Response resp = new Response();
		af.setResponse(resp);

		af.showDialog(title, text, exception, type, option, rh);

		// A link is passed on only when a handler exists. Without one, the URL is dropped and the
		// stored button result is returned instead.
		if (resp.resultURL != null && rh != null)
		{
			rh.handleRequest(resp.resultURL);
			return URL_RESPONSE;
		}
		else
			return resp.result;
	}

	private JButton getMoreButton()
	{
		if (moreButton == null)
		{
			moreButton = new JButton();
			moreButton.setText(Strings.getString("moreButton"));
			moreButton.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					moreButton_actionPerformed(e);
				}
			});
		}
		return moreButton;
	}


	private void setResponse(Response response)
	{
		this.response = response;
	}

	/** This method is called when the show details button is pressed. */
	void moreButton_actionPerformed(ActionEvent e)
	{
		more = !more;

		if (exception == null)
			return;

		// Expanding saves the current size first so the else branch can restore it, then enlarges
		// the dialog to 600x300.
		if (more)
		{
			// Set bigger size
			widthLast = getWidth();
			heightLast = getHeight();

			setSize(widthLarge, heightLarge);
			center();
			// Set the button label
			moreButton.setText(Strings.getString("lessButton"));

			// The content type is switched to plain text before the trace is set, so the trace is
			// not parsed as HTML.
			jEditorPane1.setContentType("text/plain");

			// set the exception
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintWriter pw = new PrintWriter(baos);
			exception.printStackTrace(pw);
			pw.flush();
			pw.close();

			// The PrintWriter was flushed and closed before this point, so the buffer holds the
			// complete stack trace.
			jEditorPane1.setText(new String(baos.toByteArray()));
		}
		else
		{
			setSize(widthLast, heightLast);
			center();
			// Set the button label
			moreButton.setText(Strings.getString("moreButton"));
			jEditorPane1.setContentType("text/html");
			// The HTML content type has to be restored before the saved message is set back, or
			// its markup would show as plain text.
			jEditorPane1.setText(text);
		}

		// Scrolls both views back to the top after their content is replaced.
		jEditorPane1.setCaretPosition(0);
	}

	private JEditorPane getJEditorPane1()
	{
		if (jEditorPane1 == null)
		{
			jEditorPane1 = new JEditorPane();
			jEditorPane1.setEditable(false);
			jEditorPane1.setBackground(new Color(204, 204, 204));

			jEditorPane1.addHyperlinkListener(new javax.swing.event.HyperlinkListener()
			{
				public void hyperlinkUpdate(javax.swing.event.HyperlinkEvent hyperlinkEvent)
				{
					// Only activation counts, not hover enter or exit. The link's URL is stored in
					// the Response, and the dialog closes without setting a button result.
					if (hyperlinkEvent.getEventType() ==
							javax.swing.event.HyperlinkEvent.EventType.ACTIVATED)
					{
						response.resultURL = hyperlinkEvent.getURL();
						dispose();
					}
				}
			});

			// The listener is added while the content type is HTML, so links in messages can be
			// clicked.
			jEditorPane1.setContentType("text/html");
			TextPopup.registerComponent(jEditorPane1);
		}
		return jEditorPane1;
	}

	private JButton getYesButton()
	{
		if (yesButton == null)
		{
			yesButton = new JButton();
			yesButton.setText(Strings.getString("yesButton"));
			yesButton.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					response.result = YES_OPTION;
					dispose();
				}
			});
		}
		return yesButton;
	}

	private JButton getNoButton()
	{
		if (noButton == null)
		{
			noButton = new JButton();
			noButton.setText(Strings.getString("noButton"));
			noButton.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					response.result = NO_OPTION;
					dispose();
				}
			});
		}
		return noButton;
	}
}
