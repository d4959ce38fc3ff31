/*
 * Application entry point. It builds the frame on the Swing event thread, hands it to the settings
 * object, then installs Main's scroll pane and menu bar before showing the window.
 */
package com.renvavia.kpcontroler.main;

import com.renvavia.kpcontroler.settings.AppletSettings;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class RunApplication {

	private JFrame 			applicationFrame 		= null;
	private Main 			mainApp 				= null;

	protected ImageIcon createImageIcon(String path, String description) {
		URL imgURL = null;
		if (path == null)
			return (null);
		imgURL = getClass().getResource(path);
		if (imgURL != null) {
			return new ImageIcon(imgURL, description);
		} else {
			// Unlike Main's version, the fallback looks under ./images rather than directly under
			// the working directory.
			ImageIcon imgicon = new ImageIcon("./images" + path);
			return (imgicon);
		}
	}

	/* main application start */
	
	public static void main(String[] args) {
		final String[] fargs = args;
		// Construction is deferred to the event dispatch thread because every Swing component is
		// created inside the constructor.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new RunApplication(fargs);
			}
		});
	}
	private RunApplication(String[] args) {
		// getJFrame runs here first and sets applicationFrame, which the following lines use
		// directly.
		AppletSettings settings = new AppletSettings(args,this.getJFrame());
		mainApp = new Main(settings);
		applicationFrame.setContentPane(mainApp.getScrollPane());
		applicationFrame.setJMenuBar(mainApp.getMainMenuBar());
		applicationFrame.setVisible(true);
	}

	/**
	 * Created lazily on first call. Closing the window exits the JVM.
	 */
	private JFrame getJFrame() {
		if (applicationFrame == null) {
			applicationFrame = new JFrame();
			applicationFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			applicationFrame.setSize(1600,1000);
			ImageIcon imgicon = createImageIcon("/icons/kp32.png","main application icon");
			if (imgicon != null) {
				applicationFrame.setIconImage(imgicon.getImage());
			}
		}
			
		return (applicationFrame);
		
	}
}
