/*
 * Context menu offering cut, copy, paste, delete and select-all for a text component.
 * registerComponent adds a mouse listener to the component. On each right-button click, that
 * listener builds a fresh popup and points its tc field at the clicked component. It then disables
 * cut, paste and delete when the component is not editable and shows the menu at the click
 * position. Every item's action works on tc, so tc has to be set before the menu is shown.
 */
package sb.viewer;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

public class TextPopup extends JPopupMenu
	{
		static final long		serialVersionUID=23332234242423L;

		private JMenuItem jmiCopy=null;
		private JMenuItem jmiPaste=null;
		private JMenuItem jmiSelAll=null;
		private JMenuItem jmiCut=null;
		private JMenuItem jmiDelete=null;
		
		private JTextComponent tc=null;

		/**
		 * The setting is static on JPopupMenu, so it applies to every popup created after this
		 * class loads, not only TextPopup instances.
		 */
		static 
		{
			// use heavyweight popups
		  setDefaultLightWeightPopupEnabled(false);
		}
		
		public  TextPopup()
		{
			super();
			
			initialize();
		}

		/**
		 * The getters create each item once and keep it in its field, so after construction the
		 * fields that registerComponent touches are non-null.
		 */
		private void initialize()
		{
			add(getJmiCut());
			add(getJmiCopy());
			add(getJmiPaste());
			add(getJmiDelete());
			addSeparator();
			add(getJmiSelAll());
		}

		/**
		 * This method initializes jmiCopy	
		 * 	
		 * @return javax.swing.JMenuItem	
		 */
		private JMenuItem getJmiCopy()
		{
			if(jmiCopy==null)
			{
				jmiCopy=new JMenuItem();
				jmiCopy.setText(Strings.getString("TextPopup.copy"));
				jmiCopy.addActionListener(new ActionListener() { 
					public void actionPerformed(ActionEvent e) 
					{    
						tc.copy();
					}
				});
			}
			
			return(jmiCopy);
		}

		/**
		 * This method initializes jmiPaste	
		 * 	
		 * @return javax.swing.JMenuItem	
		 */
		private JMenuItem getJmiPaste()
		{
			if(jmiPaste==null)
			{
				jmiPaste=new JMenuItem();
				jmiPaste.setText(Strings.getString("TextPopup.paste"));
				jmiPaste.addActionListener(new ActionListener() { 
					public void actionPerformed(ActionEvent e) 
					{    
						tc.paste();
					}
				});
			}

			return(jmiPaste);
		}

		private JMenuItem getJmiSelAll()
		{
			if(jmiSelAll==null)
			{
				jmiSelAll=new JMenuItem();
				jmiSelAll.setText(Strings.getString("TextPopup.selectAll"));
				jmiSelAll.addActionListener(new ActionListener() { 
					public void actionPerformed(ActionEvent e) 
					{    
						tc.selectAll();
					}
				});
			}

			return(jmiSelAll);
		}

		public static void registerComponent(final Component comp)
		{
			comp.addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(MouseEvent e)
				{
					if(e.getButton() != MouseEvent.BUTTON3) return;
					
					TextPopup textPopup=new TextPopup();

					// The cast throws ClassCastException if comp is not a JTextComponent, so only
					// text components should be registered.
					textPopup.tc=(JTextComponent)comp;
					boolean editable=textPopup.tc.isEditable();

					textPopup.jmiCut.setEnabled(editable);
					textPopup.jmiPaste.setEnabled(editable);
					textPopup.jmiDelete.setEnabled(editable);
					
					textPopup.show(comp,e.getX(),e.getY());
				}
			});
		}

		private JMenuItem getJmiCut()
		{
			if(jmiCut == null)
			{
				jmiCut = new JMenuItem();
				jmiCut.setText(Strings.getString("TextPopup.cut"));
				jmiCut.addActionListener(new ActionListener() { 
					public void actionPerformed(ActionEvent e) 
					{    
						tc.cut();
					}
				});
			}
			return jmiCut;
		}

		private JMenuItem getJmiDelete() {
			if (jmiDelete == null) {
				jmiDelete = new JMenuItem();
				jmiDelete.setText(Strings.getString("TextPopup.delete"));
				jmiDelete.addActionListener(new ActionListener() { 
					public void actionPerformed(ActionEvent e) { 
						// Replacing the selection with an empty string removes the selected text
						// without touching the clipboard, unlike cut.
						tc.replaceSelection("");
					}
				});
			}
			return jmiDelete;
		}
	}
