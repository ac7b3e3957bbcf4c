/*
 * Plays a movie file in an always-on-top dialog. showMovie resolves the path through
 * FileUtil.readFilePath, sizes the dialog and installs a MediaPanel that creates a JMF Player for
 * the file URL. The window's opened handler starts the player, and closing the window stops it and
 * exits the JVM. MediaPanel adds the player's picture and controls once realization completes.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.Manager;
import javax.media.NoPlayerException;
import javax.media.Player;
import javax.media.RealizeCompleteEvent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class SimpleMovieViewer extends JDialog {

	static private SimpleMovieViewer movieViewer = null;

	private static final long serialVersionUID = 1L;

	String moviePath;
	boolean bDebug = false;
	MediaPanel mediaPanel;

	/**
	 * Creates the shared viewer lazily on first call; SimpleMovie uses its own instance instead.
	 */
	public static SimpleMovieViewer get() {
		if (movieViewer == null) {
			movieViewer = new SimpleMovieViewer();
		}
		return movieViewer;
	}

	// following file path could be windows ( e.g. D:\cygwin\tmp ) or cygwin
	// ( e.g. /tmp ) style
	public void showMovie(String filepath, int width, int height) {
		String tempfilepath;
		String path = filepath;

		// cut off leading "file://"
		if (path.startsWith("file://"))
			path = path.substring(7);

		tempfilepath = FileUtil.readFilePath(path);
		if (tempfilepath == null) {
			JOptionPane.showMessageDialog(null, "Could not open file: " + "\n " + filepath);
			return;
		}

		if (bDebug) {
			if (FileUtil.iswindows())
				JOptionPane.showMessageDialog(null, "play file:  " + filepath + " \n Windows path: " + tempfilepath);
		}

		moviePath = "file://" + tempfilepath;

		// Each side is raised to at least 80 and then padded, so 100x60 becomes 120x120.
		if (width < 80)
			width = 80;
		if (height < 80)
			height = 80;
		width += 20;
		height += 40;
		if (bDebug)
			System.out.println("play movie: " + filepath);

		setSize(width, height);
		mediaPanel = new MediaPanel(moviePath);
		setContentPane(mediaPanel);
		// mediaPanel must be set before the dialog is shown, because the windowOpened handler
		// starts its player.
		setVisible(true);
	}

	public void setDebugMode(boolean bDebug) {
		this.bDebug = bDebug;
	}

	public SimpleMovieViewer() {

		addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				// mediaPanel is null if the dialog opens before showMovie has been called.
				if (mediaPanel != null) {
					mediaPanel.startPlayer();
				}
			}

			@Override
			public void windowClosing(WindowEvent e) {
				setVisible(false);
				if (mediaPanel != null) {
					mediaPanel.stopPlayer();
					mediaPanel = null;
				}
				// Closing the dialog ends the whole program.
				System.exit(0);
			}

		});

		setAlwaysOnTop(true);
	}

	class MediaPanel extends JPanel implements ActionListener, ControllerListener {

		private static final long serialVersionUID = 1L;
		private Component visualComponent;
		private Player player;

		/**
		 * If creating the player fails, the stack trace is printed and player stays null, so
		 * startPlayer and stopPlayer do nothing.
		 */
		public MediaPanel(String filePath) {

			setLayout(new BorderLayout());
			try {
				player = Manager.createPlayer(new URL(filePath));
				player.addControllerListener(this);
			} catch (NoPlayerException e) {e.printStackTrace();
			} catch (MalformedURLException e) {e.printStackTrace();
			} catch (IOException e) {e.printStackTrace();} 		
		}
		public void startPlayer() { 
			if (bDebug)
				System.out.println("player start... ");
			if (player != null)
				player.start(); 
			else
				if (bDebug)
					System.out.println("player is NULL ");
		}
		public void stopPlayer() { 
			if (bDebug)
				System.out.println("player stop... ");
			if (player != null)
				player.stop(); 
		}

		@Override
		public void paintComponent(Graphics g) {super.paintComponent(g);}

		public void actionPerformed(ActionEvent e) {}

		/**
		 * Components are added only once, on the first RealizeCompleteEvent with a visual
		 * component, and later events return early. When there is no visual component, the control
		 * panel is not added either. validate and repaint are needed because the dialog is already
		 * visible when the components arrive.
		 */
		public void controllerUpdate(ControllerEvent evt) {if (player == null) return; if (visualComponent != null) return;
			if (evt instanceof RealizeCompleteEvent) {
				visualComponent = player.getVisualComponent();
				if (visualComponent != null) {
					add(visualComponent, BorderLayout.CENTER);
					Component controlPanelComponent = player.getControlPanelComponent();
					if (controlPanelComponent != null) {add(controlPanelComponent, BorderLayout.SOUTH);}
					validate();repaint();
				}
			}
		}
	}
}
