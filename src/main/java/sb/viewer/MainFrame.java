/*
 * Shows image files from a directory tree one at a time in a Swing window, walking the tree
 * depth-first, driven by the buttons or by the rc* methods. processSourceDirectory does the
 * walking: it keeps the current directory's image list and index (files, fpos), and when the list
 * runs out or a skip is asked for it opens another directory taken from two Vectors used as
 * stacks, stack for directories still ahead and revStack for directories already left. Until Start
 * opens Context.rootFolder and creates the stacks, marks and cache, every navigation step just
 * clears the display. Files and directories can be marked into htFilesToCopy and copied elsewhere
 * with Copy. Large or rotated images are shown from resized copies in a cache directory, with the
 * oldest deleted once more than CACHE_LIMIT exist.
 */
package sb.viewer;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileFilter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.LayoutStyle;

import olivamail.core.common.ComUtils;
import olivamail.core.common.IOUtils;

/**
 * Each rc* navigation method hands a null event to the matching button handler, and no handler
 * reads its event, so remote commands and buttons run the same code.
 */
public class MainFrame extends javax.swing.JFrame implements ILircProcessor {
    
    /**
     * Jumps to the bottom edge and keeps the horizontal position: the 1x1 target sits 2 pixels
     * above the label's bottom, so scrollRectToVisible on the scroll pane's view moves the
     * viewport as far down as it goes.
     */
    public void rcScrollDown() {
        imageLabel.scrollRectToVisible(
                new Rectangle(
                    (int) imageLabel.getVisibleRect().getX(), 
                    imageLabel.getHeight() - 2,
                    1,
                    1));
    }
    
    /**
     * Same as rcScrollDown but targets y = 2, so the viewport moves to the top.
     */
    public void rcScrollUp() {
        imageLabel.scrollRectToVisible(
                new Rectangle(
                    (int) imageLabel.getVisibleRect().getX(), 
                    2,
                    1,
                    1));
    }
    
    /**
     * Jumps to the left edge (x = 2) and keeps the vertical position.
     */
    public void rcScrollLeft() {
        imageLabel.scrollRectToVisible(
            new Rectangle(
                2, 
                (int) imageLabel.getVisibleRect().getY(),
                1,
                1));       
    }
    
    /**
     * Jumps to the right edge, 2 pixels in from the label's width, and keeps the vertical
     * position.
     */
    public void rcScrollRight() {
        imageLabel.scrollRectToVisible(
            new Rectangle(
                imageLabel.getWidth() - 2, 
                (int) imageLabel.getVisibleRect().getY(),
                1,
                1));       
    }
    
    /**
     * Only blanks the display; files, fpos and the stacks are kept, so the next step continues
     * from the same place.
     */
    public void rcClear() {
        jbClearActionPerformed(null);
    }
    
    /**
     * Every remote command is accepted.
     */
    public boolean rcIsAllowed() {
        return true;
    }
    
    public void rcMark() {
        markDir();
    }
    
    public void rcMarkFile() {
        markFile();
    }
    
    public void rcNext() {
        jbNextActionPerformed(null);
    }

    /**
     * rcOut maps to the >>> button, which leaves the directory's parent subtree, while rcSkip
     * below maps to >>, which only skips the rest of this directory.
     */
    public void rcOut() {
        jbSkipActionPerformed(null);
    }

    public void rcPrev() {
        jbPrevActionPerformed(null);
    }

    public void rcSkip() {
        jbForwardActionPerformed(null);
    }

    public void rcStart() {
        jbStartActionPerformed(null);
    }

    public void rcStop() {
        jbStopActionPerformed(null);
    }



    
    /**
     * Builds the widgets only; browsing state is created later by Start.
     */
    public MainFrame() {
        initComponents();
    }
    
    /**
     * Returns navigation to the idle state with no file list, no current directory and no stacks.
     * Marks, the cache tables and resize are left as they are.
     */
    void initVars() {
        files = null;
        fpos = -1;
        stack = null;
        revStack = null;  
        lastDir = null;  
    }
    
    /**
     * Continues from lastDir, the directory of the image on screen. While no image is shown
     * lastDir is null and processSourceDirectory just clears the display. Errors are printed and
     * shown in a dialog, so one failed step leaves the window usable.
     */
    private void step(boolean incr, boolean skip, boolean out) {
        try {
            processSourceDirectory(lastDir, incr, skip, out);
        } catch (Exception exc) {
            exc.printStackTrace();
            AlertDialog.showErrorDialog(exc);
        }
    }
    
    /**
     * Blanks the image and the marker labels without touching files, fpos or the stacks.
     */
    private void emptyImage() {
        imageLabel.setIcon(new ImageIcon());
        jlStatus.setText("No file");
        jlFileMark.setText("");
        jlDirMark.setText("");
        jlResized.setText("");
    }
    
    /**
     * Moves one step through the tree. With skip and out both false, fpos moves by one inside
     * dir's image list, which is listed on first use, and if it stays in range the image is shown
     * and the method returns. Otherwise, or with skip or out, dir is finished: it is pushed onto
     * revStack when going forward or onto stack when going back, and another directory is opened
     * at its first image. A directory with no images falls straight through the same way, so the
     * walk passes over it.
     */
    private void processSourceDirectory(File dir, boolean incr, boolean skip, boolean out) throws Exception {
              
        if (dir != null) {
            System.out.println("Dir: " + dir.getPath());
        }
        System.out.println("incr: " + Boolean.toString(incr));
        System.out.println("skip: " + Boolean.toString(skip));
        System.out.println("out: " + Boolean.toString(out));
    
        
        // Process directory with files
        if (!skip && !out) {
            if (files == null) {
                if (dir == null) {
                    emptyImage();
                    return;
                }
                // Listing happens once per directory, since files stays set until the directory is
                // left, so fpos indexes a stable array. The test is a suffix match on the
                // lower-cased name, so PHOTO.JPG matches as photo.jpg.
                files = dir.listFiles(new FileFilter() {
                
                    public boolean accept(File file) {
                        boolean result = false;
                        String fname = file.getName().toLowerCase();
                        for (int i=0; i<extArray.length; i++) {
                            if (fname.endsWith(extArray[i])) {
                                result = true;
                                break;
                            }
                        }
                        return result;
                    }
                
                });
            }

            // Example: in a directory of 3 images Next takes fpos 0, 1, 2; a fourth Next makes it
            // 3, which fails the range check below and leaves the directory.
            if (incr) fpos++;
            else fpos--;

            // Going back past the first image clamps fpos at 0 and returns with the current image
            // still on screen.
            if (fpos < 0) {
                fpos = 0;
                return;
            }
            
            jlStatus.setText("");
            // Each new image starts unrotated; resize is not touched, so the resized mode carries
            // across images.
            if (fpos < files.length) {
                rotate = 0;
                showFileAndResizeIfNeeded();
                
                // Marks live in htFilesToCopy by path, so the D marker comes back when a marked
                // directory is entered again.
                String key = dir.getPath();
                if (htFilesToCopy.get(key) == null) {
                    jlDirMark.setText("");
                } else {
                    jlDirMark.setText("D");
                }
                
                // Set only while an image from dir is on screen; step starts the next move from
                // it.
                lastDir = dir;
                
                return;
            }
        }
          
        // dir is finished: the list and index are dropped so the next directory is listed fresh
        // from fpos -1.
        lastDir = null;
        
        files = null;
        fpos = -1;
        
        if (dir == null) {
            emptyImage();
            return;
        }
        
        // Forward moves record the finished directory on revStack so << can return to it; backward
        // moves put it on stack so a later forward move can reach it again.
        if (incr)
            revStack.add(dir);
        else
            stack.add(dir);
                
     
        // Trace of both stacks; the last line printed for each is its top.
        System.out.println();
        System.out.println();
        for (int i=0; i<stack.size(); i++) {
            System.out.println(">>>>>>>>>>>>>>" + ((File) stack.get(i)).getPath());
        }
        System.out.println();
        System.out.println();

        if (incr)
            System.out.println("Put in rev stack: " + dir.getPath());
        else
            System.out.println("Put in fwd stack: " + dir.getPath());
        
        System.out.println();
        System.out.println();
        for (int i=0; i<revStack.size(); i++) {
            System.out.println("<<<<<<<<<<<<<<" + ((File) revStack.get(i)).getPath());
        }        
        System.out.println();
        System.out.println();
        
          
        // Forward order is depth-first: the first subdirectory is opened now and the others wait
        // on stack.
        if (!out) {   // In directory        
            if (incr) {
                File[] dirs = dir.listFiles(new FileFilter() {
                    public boolean accept(File pathname) {
                        return pathname.isDirectory();
                    }
                });
                // Subdirectories are pushed from the last down to index 1, so dirs[1] ends on top.
                // Example: with a, b, c in listFiles order, c then b are pushed and a is opened at
                // once. Each is removed before being added, so one already waiting from a backward
                // move is moved up instead of being listed twice.
                if (dirs.length > 0) {
                    for (int i=dirs.length-1; i>0; i--) { // add all nested dirs to stack except 1st            
                        stack.remove(dirs[i]);
                        stack.add(dirs[i]);
                    }
                    // dirs[0] may already wait on stack from a backward move; removing it stops it
                    // from being opened a second time.
                    stack.remove(dirs[0]);
                    processSourceDirectory(dirs[0], true, false, false);
                } else { 
                    // A directory without subdirectories goes on with whatever is on top of stack,
                    // for example its next sibling.
                    lastFromStack(stack);
                }
            } else {
                // Going back with skip reopens the most recently left directory from revStack, at
                // its first image.
                lastFromStack(revStack);
            }   
        } else {    // out directory
            // Out mode: forward draws from stack and backward from revStack.
            if (incr) {
                outFromTheDir(dir, incr, stack, revStack);
            } else {
                outFromTheDir(dir, incr, revStack, stack);
            }
        }
    }
    
    /**
     * Pops the top directory and opens it at its first image, since the recursive call walks
     * forward; an empty stack blanks the display instead.
     */
    private void lastFromStack(Vector fromStack) throws Exception {
        if (fromStack.size()>0) {
            File stackDir = (File) fromStack.get(fromStack.size()-1); // get last (next) from stack
            System.out.println("stackDir: " + stackDir.getPath());
            fromStack.remove(fromStack.size()-1); // remove from stack
            processSourceDirectory(stackDir, true, false, false);
        } else {
            emptyImage();
        }
    }
    
    /**
     * Pops directories until one lies outside the finished directory's parent, drops the rest, and
     * opens that one. Forward, a popped entry is dropped while its parent equals dir's parent or
     * starts with it as a string; backward, while dir's parent starts with the entry's parent.
     * Example forward: dir /a/b/c, stack (top last) /a/x, /a/b/d, /a/b/e; /a/b/e and /a/b/d have
     * parent /a/b and are dropped, /a/x has parent /a and is opened.
     */
    private void outFromTheDir(File dir, boolean incr, Vector fromStack, Vector toStack) throws Exception {

        if (fromStack.size()>0) {  
            String dirParent = dir.getParent();

            // Seeded equal to dirParent so the loop body runs at least once when fromStack has
            // entries.
            String stackParent = dirParent;
            File stackDir = null;
            
            System.out.println("--------------------------------------------");
            System.out.println("sdirParent: " + dirParent);
            System.out.println("++++++++++++++++++++++++++++++++++++++++++++");

            while ((dirParent.equals(stackParent) || 
                   ((incr)?(stackParent.startsWith(dirParent)):dirParent.startsWith(stackParent)))
                   && fromStack.size() > 0) {

                stackDir = (File) fromStack.get(fromStack.size()-1); // last (next) from stack
                fromStack.remove(fromStack.size()-1); // remove from stack

                stackParent = stackDir.getParent();

                System.out.println("stackParent: " + stackParent);



                // Same test as the loop condition, applied to the entry just popped; a mismatch
                // means it lies outside and is opened. If fromStack empties first, nothing is
                // opened and the previous image stays on screen.
                if (!dirParent.equals(stackParent) &&
                    !((incr)?(stackParent.startsWith(dirParent)):dirParent.startsWith(stackParent))) {
                    processSourceDirectory(stackDir, true, false, false);
                    break;
                }
            }

            System.out.println("--------------------------------------------");

            
        } else {
            emptyImage();
        }
    }
    
    /**
     * Copies recursively. A directory target is made with mkdir, which creates only the last
     * level, so targetLocation's parent must already exist; an existing target directory is merged
     * into. Plain files go through IOUtils.copyFile.
     */
    public void copyFileOrDirectory(File sourceLocation, File targetLocation) throws Exception {      
        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists()) {
                targetLocation.mkdir();
            }

            // Each child is copied under its own name, depth-first.
            String[] children = sourceLocation.list();
            for (int i=0; i<children.length; i++) {
                copyFileOrDirectory(new File(sourceLocation, children[i]), 
                                    new File(targetLocation, children[i]));
            }
          
        } else {
            IOUtils.copyFile(sourceLocation, targetLocation);
        } 
    }
    
    /**
     * Returns dir itself when nothing exists at that path, otherwise the first free name made by
     * appending -1, -2 and so on to the whole name. Example: if photo.jpg and photo.jpg-1 exist,
     * the result is photo.jpg-2.
     */
    public static File getIteratedFile(File dir) {
        String parent = dir.getParent();
        String name = dir.getName();
        int count = 0;
        String newName = name;
        File res = dir;
        while (res.exists()) {
            count++;
            newName = name + "-" + String.valueOf(count);
            res = new File(parent, newName);
        }
        
        return res;
    }
    
    /**
     * Layout: a top row of buttons followed by the directory, file and resize marker labels, the
     * scroll pane holding imageLabel below, and jlStatus at the bottom.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jbOpen = new javax.swing.JButton();
        jbForward = new javax.swing.JButton();
        jbStart = new javax.swing.JButton();
        jbNext = new javax.swing.JButton();
        jbPrev = new javax.swing.JButton();
        jbRewind = new javax.swing.JButton();
        jbSkip = new javax.swing.JButton();
        jbReplay = new javax.swing.JButton();
        jbCopy = new javax.swing.JButton();
        jbClear = new javax.swing.JButton();
        jbStop = new javax.swing.JButton();
        jlStatus = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        imageLabel = new javax.swing.JLabel();
        jlDirMark = new javax.swing.JLabel();
        jlFileMark = new javax.swing.JLabel();
        jlResized = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("SbViewer");
        // Closing also clears the cache directory before the frame exits.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jbOpen.setText("Open");
        jbOpen.setPreferredSize(new java.awt.Dimension(75, 20));
        jbOpen.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbOpenActionPerformed(evt);
            }
        });

        jbForward.setText(">>");
        jbForward.setPreferredSize(new java.awt.Dimension(75, 20));
        jbForward.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbForwardActionPerformed(evt);
            }
        });

        jbStart.setText("Start");
        jbStart.setPreferredSize(new java.awt.Dimension(75, 20));
        jbStart.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbStartActionPerformed(evt);
            }
        });

        jbNext.setText(">");
        jbNext.setPreferredSize(new java.awt.Dimension(75, 20));
        jbNext.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbNextActionPerformed(evt);
            }
        });

        jbPrev.setText("<");
        jbPrev.setPreferredSize(new java.awt.Dimension(75, 20));
        jbPrev.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbPrevActionPerformed(evt);
            }
        });

        jbRewind.setText("<<");
        jbRewind.setPreferredSize(new java.awt.Dimension(75, 20));
        jbRewind.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbRewindActionPerformed(evt);
            }
        });

        jbSkip.setText(">>>");
        jbSkip.setPreferredSize(new java.awt.Dimension(75, 20));
        jbSkip.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbSkipActionPerformed(evt);
            }
        });

        jbReplay.setText("<<<");
        jbReplay.setPreferredSize(new java.awt.Dimension(75, 20));
        jbReplay.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbReplayActionPerformed(evt);
            }
        });

        jbCopy.setText("Copy");
        jbCopy.setPreferredSize(new java.awt.Dimension(75, 20));
        jbCopy.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbCopyActionPerformed(evt);
            }
        });

        jbClear.setText("Clear");
        jbClear.setPreferredSize(new java.awt.Dimension(75, 20));
        jbClear.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbClearActionPerformed(evt);
            }
        });

        jbStop.setText("Stop");
        jbStop.setPreferredSize(new java.awt.Dimension(75, 20));
        jbStop.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbStopActionPerformed(evt);
            }
        });

        // A preferred width of zero lets the layout stretch the status line across the window.
        jlStatus.setPreferredSize(new java.awt.Dimension(0, 16));

        // imageLabel is the scroll pane's view, which is what the rcScroll methods move through
        // scrollRectToVisible.
        imageLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jScrollPane1.setViewportView(imageLabel);

        jlDirMark.setFont(new java.awt.Font("Tahoma", 1, 18));
        jlDirMark.setForeground(java.awt.Color.green);
        jlDirMark.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jlDirMark.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        jlDirMark.setPreferredSize(new java.awt.Dimension(20, 20));
        jlDirMark.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jlDirMarkMouseClicked(evt);
            }
        });

        jlFileMark.setFont(jlDirMark.getFont());
        jlFileMark.setForeground(java.awt.Color.blue);
        jlFileMark.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jlFileMark.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        jlFileMark.setPreferredSize(new java.awt.Dimension(20, 20));
        jlFileMark.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jlFileMarkMouseClicked(evt);
            }
        });

        jlResized.setFont(jlDirMark.getFont());
        jlResized.setForeground(java.awt.Color.magenta);
        jlResized.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jlResized.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        jlResized.setPreferredSize(new java.awt.Dimension(20, 20));
        jlResized.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jlResizedMouseClicked(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jbOpen, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jbStart, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jbReplay, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jbRewind, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jbPrev, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jbNext, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jbForward, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jbSkip, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jbCopy, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jbClear, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jbStop, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(196, 196, 196)
                        .addComponent(jlDirMark, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jlFileMark, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jlResized, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap())
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 1161, Short.MAX_VALUE)
                            .addComponent(jlStatus, GroupLayout.DEFAULT_SIZE, 1161, Short.MAX_VALUE))
                        .addContainerGap())))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jbOpen, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jbStart, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jbRewind, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jbPrev, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jbNext, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jbForward, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jbSkip, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jbReplay, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jbCopy, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jbClear, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jbStop, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                    .addComponent(jlResized, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jlFileMark, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jlDirMark, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 332, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jlStatus, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        pack();
    }//GEN-END:initComponents

    /**
     * Only records the chosen folder; browsing begins when Start is pressed.
     */
    private void jbOpenActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbOpenActionPerformed
        Context.rootFolder = Context.dirOpenDialog(this);
    }//GEN-LAST:event_jbOpenActionPerformed

    /**
     * Toggles the directory of the shown image in htFilesToCopy, keyed by its path, and the D
     * marker with it; with no image shown lastDir is null and nothing happens.
     */
    private void markDir() {
        if (lastDir != null) {

            String key = lastDir.getPath();
            if (htFilesToCopy.get(key) == null) {
                htFilesToCopy.put(key, lastDir);
                jlDirMark.setText("D");
            } else {
                htFilesToCopy.remove(key);
                jlDirMark.setText("");
            }
        }
    }
        
    /**
     * Copies every marked file or directory into the chosen folder, taking a suffixed name from
     * getIteratedFile when the name is in use. Marks stay set afterwards, so pressing Copy twice
     * makes a second, suffixed copy. The first failure stops the loop and is shown, and entries
     * copied before it remain.
     */
    private void jbCopyActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbCopyActionPerformed
        File copyLoc = Context.dirOpenDialog(this);
        if (copyLoc == null) return;
        
        try {
            // Copy marked files and directories
            Enumeration en = htFilesToCopy.keys();
            while (en.hasMoreElements()) {
                String key = (String) en.nextElement();
                File dir = (File) htFilesToCopy.get(key);

                String filename = dir.getName();
                File newDir = getIteratedFile (new File(copyLoc.getPath(), filename));
                copyFileOrDirectory(dir, newDir);
            }
            
            AlertDialog.showInfoDialog("Copy completed");
        } catch (Exception exc) {
            exc.printStackTrace();
            AlertDialog.showErrorDialog(exc);
        }
    }//GEN-LAST:event_jbCopyActionPerformed

    /**
     * >>> finishes the directory and leaves its parent's subtree through outFromTheDir.
     */
    private void jbSkipActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbSkipActionPerformed
        step(true, true, true);
    }//GEN-LAST:event_jbSkipActionPerformed

    private void jbClearActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbClearActionPerformed
        emptyImage();        
    }//GEN-LAST:event_jbClearActionPerformed

    /**
     * Back to idle and the root folder is forgotten, so Open must pick a folder before Start
     * browses again. Marks and cached images stay until the next Start.
     */
    private void jbStopActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbStopActionPerformed
        emptyImage();
        initVars();
        Context.rootFolder = null;
    }//GEN-LAST:event_jbStopActionPerformed

    /**
     * Previous image in this directory; at the first image it stays put.
     */
    private void jbPrevActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbPrevActionPerformed
        step(false, false, false);
    }//GEN-LAST:event_jbPrevActionPerformed

    /**
     * Next image; past the last one the walk moves on to the next directory.
     */
    private void jbNextActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbNextActionPerformed
        step(true, false, false);
    }//GEN-LAST:event_jbNextActionPerformed

    /**
     * Skips the remaining images of this directory but still descends into its subdirectories.
     */
    private void jbForwardActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbForwardActionPerformed
        step(true, true, false);
    }//GEN-LAST:event_jbForwardActionPerformed
    
    /**
     * Toggles the current image in htFilesToCopy and the F marker. Directory marks share the same
     * table, keyed by path, so Copy handles both alike. Needs a listed file at a valid fpos.
     */
    private void markFile() {
        if (files != null && fpos != -1 && fpos < files.length) {
            
            String key = files[fpos].getPath();
            if (htFilesToCopy.get(key) == null) {
                htFilesToCopy.put(key, files[fpos]);
                jlFileMark.setText("F");
            } else {
                htFilesToCopy.remove(key);
                jlFileMark.setText("");
            }
        }
    }

    /**
     * Switching resize off also drops rotation, because rotated images are only shown through the
     * resize path.
     */
    private void resizeFile() {
        resize = !resize;
        if (!resize) rotate = 0;
        if (files != null && fpos != -1 && fpos < files.length) {
            showFileAndResizeIfNeeded();            
        }        
    }
    
    /**
     * Loads files[fpos] and shows it, using a resized copy when resize is on and the image is
     * wider or taller than the scroll pane, or rotated. Copies are made by Resizer into
     * Context.cacheDir and recorded in htCacheFiles under the path plus the angle, e.g. /p/a.jpg
     * unrotated and /p/a.jpg:90 after one right turn. The key holds no window size, so a copy made
     * for one pane size is reused after the window changes. Failures are printed and swallowed,
     * and the cursor is restored in finally.
     */
    private void showFileAndResizeIfNeeded() {
        ImageIcon imageIcon = null;

        Cursor oldCursor = getCursor();
        try {

            // Show or resize
            File curFile = files[fpos];

            setCursor(new Cursor(Cursor.WAIT_CURSOR)); // Set to wait cursor

            imageIcon = new ImageIcon(curFile.getPath());
            // The pane's current size is the fit box. Example: with a 1000x700 pane a 4000x3000
            // image is resized, and a 600x400 one is shown as it is unless rotated.
            int winWidth = jScrollPane1.getWidth();
            int winHeight = jScrollPane1.getHeight();

            int imgWidth = imageIcon.getIconWidth();
            int imgHeight = imageIcon.getIconHeight();

            if (resize &&
                (imgWidth > winWidth || 
                 imgHeight > winHeight ||
                 rotate != 0)) {
                
                String cacheKey = curFile.getPath()+ ((rotate==0)?"":(":"+rotate));
                String htCacheFile = (String) htCacheFiles.get(cacheKey);
                if (htCacheFile == null) {
                    System.out.println("showFileAndResizeIfNeeded (htCacheFile == null): rotate = "+rotate);

                    // A unique name in the cache directory, so equally named images from different
                    // folders do not overwrite each other's copies.
                    File cacheFile = getIteratedFile (new File(Context.cacheDir, curFile.getName()));
                    Resizer.resize(curFile.getPath(), cacheFile.getPath(), winWidth, winHeight, rotate);

                    imageIcon = new ImageIcon(cacheFile.getPath());

                    htCacheFiles.put(cacheKey, cacheFile.getPath());
                    
                    // cache keeps keys in creation order and grows together with htCacheFiles, so
                    // index 0 is always the oldest copy.
                    cache.add(cacheKey);
                    try {
                        // With CACHE_LIMIT 100, making the 101st copy evicts the first one and
                        // deletes its file from disk. Errors here are only printed, so the image
                        // is still shown.
                        while (htCacheFiles.size()>CACHE_LIMIT) { // Delete older cache file from disk
                            String key = (String) cache.get(0);
                            if (key != null) {
                                String cfPath = (String) htCacheFiles.get(key);

                                htCacheFiles.remove(key);
                                cache.remove(0);

                                File cf = new File(cfPath);
                                if (cf.exists())
                                    cf.delete();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // Cache hit: the stored copy is loaded without resizing again.
                    imageIcon = new ImageIcon(htCacheFile);
                }

                jlResized.setText("R");

            } else {
                jlResized.setText("");    
            }

            imageLabel.setIcon(imageIcon);

            

            // Path, the displayed size (of the resized copy when one is used), the file size on
            // disk and the 1-based position, e.g. 3 of 12 when fpos is 2.
            jlStatus.setText(curFile.getPath() + 
                    ", " + String.valueOf(imageIcon.getIconWidth()) + "x" + String.valueOf(imageIcon.getIconHeight()) + 
                    ", " + ComUtils.getSizeString(curFile.length()) + 
                    ", " + String.valueOf(fpos+1) + 
                    " of " + String.valueOf(files.length));

            // Get file mark
            String key = curFile.getPath();
            // Refreshes the F marker for the file now shown.
            if (htFilesToCopy.get(key) == null) {
                jlFileMark.setText("");
            } else {
                jlFileMark.setText("F");
            }
        } catch (Exception exc) {
            exc.printStackTrace();

            return;
        } finally {
            setCursor(oldCursor);
        }
    }
    
    /**
     * Drops the current file's unrotated cache entry. Its file is not deleted at once: it is held
     * in delayedDeleteFile and deleted at the next call that finds an entry, which first deletes
     * the file held from before. Needs files and fpos to point at a valid file.
     */
    private void removeCurFromCache() {
        String key = files[fpos].getPath();
        
        String cacheFile = (String) htCacheFiles.get(key);
        if (cacheFile != null) {
            try { // Delete the previously remembered cache file from disk
                if (delayedDeleteFile != null && delayedDeleteFile.exists())
                    delayedDeleteFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }

            System.out.println("removeCurFromCache: " + cacheFile);                    
            htCacheFiles.remove(key);
            // Vector.remove(Object) removes the key by equality, keeping cache in step with
            // htCacheFiles.
            cache.remove(key);
            try {
                File cf = new File(cacheFile);
                if (cf.exists())
                    delayedDeleteFile = cf;
            } catch (Exception e) {
                e.printStackTrace();
            }        
        }        
    }

    /**
     * Turns 90 degrees left and forces resize on so a rotated copy is made. rotate runs -90, -180,
     * -270 and wraps to 0 at -360; a right turn after -90 gives 0 again.
     */
    public void rcRotateLeft() {
        if (files == null || fpos == -1 || fpos >= files.length) return;
        
        resize = true;
        rotate -= 90;
        if (rotate == (-360)) rotate = 0;
        showFileAndResizeIfNeeded();
    }

    /**
     * Mirror of rcRotateLeft: 90, 180, 270, then back to 0. Since -90 and 270 form different cache
     * keys, each gets its own copy.
     */
    public void rcRotateRight() {
        if (files == null || fpos == -1 || fpos >= files.length) return;
        
        resize = true;
        rotate += 90;
        if (rotate == 360) rotate = 0;
        showFileAndResizeIfNeeded();
        
    }

    /**
     * Starts a fresh walk at Context.rootFolder: navigation, the cache table and the cache
     * directory are cleared (a failed clear is only printed), marks are dropped and both stacks
     * created, then the first image is opened depth-first. resize is not reset here.
     */
    private void jbStartActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbStartActionPerformed
        try {
            
            initVars();
            htCacheFiles = new Hashtable();
            cache = new Vector();
            
            try {
                Context.clearCache(null);
            } catch (Exception exc) {
                exc.printStackTrace();        
            }

            htFilesToCopy = new Hashtable();
            // Initial capacity only; the Vectors grow as needed.
            stack = new Vector(100);
            revStack = new Vector(100);
            
            processSourceDirectory(Context.rootFolder, true, false, false); // go deep

        } catch (Exception exc) {
            exc.printStackTrace();
            AlertDialog.showErrorDialog(exc);
        }
        
    }//GEN-LAST:event_jbStartActionPerformed

    /**
     * << goes back to the most recently left directory, at its first image.
     */
    private void jbRewindActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbRewindActionPerformed
        step(false, true, false);
    }//GEN-LAST:event_jbRewindActionPerformed

    /**
     * <<< leaves the directory backwards through revStack, via outFromTheDir.
     */
    private void jbReplayActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbReplayActionPerformed
        step(false, false, true);
    }//GEN-LAST:event_jbReplayActionPerformed

    private void jlDirMarkMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jlDirMarkMouseClicked
        // Left button only; other buttons are ignored.
        if (evt.getButton() == evt.BUTTON1) {
            markDir();
        }
    }//GEN-LAST:event_jlDirMarkMouseClicked

    /**
     * Same toggle as clicking the R marker.
     */
    public void rcResize() {
        resizeFile();        
    }
    
    private void jlFileMarkMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jlFileMarkMouseClicked
        if (evt.getButton() == evt.BUTTON1) {
            markFile();
        }
    }//GEN-LAST:event_jlFileMarkMouseClicked

    private void jlResizedMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jlResizedMouseClicked
        if (evt.getButton() == evt.BUTTON1) {
            resizeFile();
        }
    }//GEN-LAST:event_jlResizedMouseClicked

    /**
     * A failed cache clear is printed and the frame still exits.
     */
    private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        try {
            Context.clearCache(null);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }//GEN-LAST:event_formWindowClosing

    public void rcReplay() {
        jbReplayActionPerformed(null);
    }

    public void rcRewind() {
        jbRewindActionPerformed(null);
    }
          
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel imageLabel;
    /**
     * Its size is the fit box used when resizing.
     */
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JButton jbClear;
    private javax.swing.JButton jbCopy;
    private javax.swing.JButton jbForward;
    private javax.swing.JButton jbNext;
    private javax.swing.JButton jbOpen;
    private javax.swing.JButton jbPrev;
    private javax.swing.JButton jbReplay;
    private javax.swing.JButton jbRewind;
    private javax.swing.JButton jbSkip;
    private javax.swing.JButton jbStart;
    private javax.swing.JButton jbStop;
    /**
     * Marker labels: D for a marked directory, F for a marked file, R when a resized or rotated
     * copy is shown; clicking one toggles it.
     */
    private javax.swing.JLabel jlDirMark;
    private javax.swing.JLabel jlFileMark;
    private javax.swing.JLabel jlResized;
    private javax.swing.JLabel jlStatus;
    // End of variables declaration//GEN-END:variables

    
    private static final String[] extArray = {".jpg", ".jpeg", ".png", ".bmp", ".gif", ".tiff"};
    
    /**
     * Image files of the directory being viewed; null until listed and again once the directory is
     * left.
     */
    private File[] files = null;
    /**
     * Index into files; -1 before the first step into a directory.
     */
    private int fpos = -1;
    private int dpos = -1;
    /**
     * Directories waiting to be visited going forward, top at the end; null until Start.
     */
    private Vector stack = null;
    /**
     * Directories already left, most recent at the end, used to go back; null until Start.
     */
    private Vector revStack = null;
    /**
     * Directory of the image on screen; null when none is shown, and then a step only clears the
     * display.
     */
    private File lastDir = null;
    
    /**
     * Marked files and directories, path to File; each path is held once, so marking again
     * unmarks.
     */
    private Hashtable htFilesToCopy = new Hashtable();
    
    /**
     * When true, images bigger than the pane are shown shrunk; it stays on from one image to the
     * next.
     */
    private boolean resize = false;
    /**
     * Cache key, the path plus :angle when rotated, to the path of the resized copy on disk.
     */
    private Hashtable htCacheFiles = new Hashtable();
    /**
     * Cache keys in creation order, oldest first, for eviction.
     */
    private Vector cache = new Vector();
    /**
     * Count of resized copies kept before the oldest is deleted.
     */
    private static final int CACHE_LIMIT = 100;
    /**
     * Reset to 0 for each new image and when resize is switched off; the wrap at plus or minus 360
     * keeps it within -270 to 270.
     */
    private int rotate = 0;  // degrees, a multiple of 90
    
    /**
     * Cache file whose deletion waits for the next removeCurFromCache call that finds an entry.
     */
    private File delayedDeleteFile = null;
}
