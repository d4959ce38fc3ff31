package com.renvavia.kpcontroler;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import com.renvavia.kpcontroler.main.RunApplication;

/**
 * Drives the program's Swing components from a test: finds them, clicks
 * them on the event thread and answers the modal dialogs they open.
 */
public final class SwingDriver {

	private SwingDriver() {
	}

	/** starts the program as a user does and returns its new main window */
	public static JFrame startProgram(String... args) throws Exception {
		List<Frame> before = Arrays.asList(Frame.getFrames());
		RunApplication.main(args);
		return waitFor(() -> {
			for (Frame frame : Frame.getFrames())
				if (!before.contains(frame) && frame.isShowing() && frame.getTitle().startsWith("Keyprocessor"))
					return (JFrame) frame;
			return null;
		});
	}

	/** chooses Devices, the device's sub menu and its option in the main window */
	public static void chooseDevice(JFrame frame, String device, String option) throws Exception {
		JMenu devices = frame.getJMenuBar().getMenu(0);
		onEdt(() -> button(button(devices, JMenu.class, device), JMenuItem.class, option).doClick());
	}

	public static <T> T onEdt(Callable<T> call) throws Exception {
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> failure = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(call.call());
			} catch (Exception e) {
				failure.set(e);
			}
		});
		if (failure.get() != null)
			throw failure.get();
		return result.get();
	}

	public static void onEdt(Runnable run) throws Exception {
		SwingUtilities.invokeAndWait(run);
	}

	/** the first shown component below root (menus included) of that type passing the test */
	public static <T extends Component> T find(Component root, Class<T> type, Predicate<T> test) {
		if (type.isInstance(root) && test.test(type.cast(root)))
			return type.cast(root);
		Component[] children = root instanceof JMenu ? ((JMenu) root).getMenuComponents()
				: root instanceof Container ? ((Container) root).getComponents() : new Component[0];
		for (Component child : children) {
			if (!child.isVisible())
				continue;
			T found = find(child, type, test);
			if (found != null)
				return found;
		}
		return null;
	}

	public static <T extends AbstractButton> T button(Component root, Class<T> type, String text) {
		T found = find(root, type, b -> text.equals(b.getText()));
		if (found == null)
			throw new AssertionError("no " + type.getSimpleName() + " '" + text + "'");
		return found;
	}

	/** the component that follows the label with that text in its panel */
	public static <T extends Component> T afterLabel(Component root, String label, Class<T> type) {
		JLabel found = find(root, JLabel.class, l -> label.equals(l.getText()));
		List<Component> siblings = Arrays.asList(found.getParent().getComponents());
		return type.cast(siblings.get(siblings.indexOf(found) + 1));
	}

	public static <T> T waitFor(Supplier<T> supplier) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			T value = supplier.get();
			if (value != null && !Boolean.FALSE.equals(value))
				return value;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting");
	}

	/** clicks on the event thread without waiting, so a modal dialog it opens does not block the test */
	public static void clickLater(AbstractButton button) {
		SwingUtilities.invokeLater(button::doClick);
	}

	/** a component of that type in a showing dialog */
	public static <T extends Component> T inDialog(Class<T> type) throws InterruptedException {
		return waitFor(() -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					T found = find(window, type, c -> true);
					if (found != null)
						return found;
				}
			}
			return null;
		});
	}

	/** answers the showing file chooser with that file */
	public static void chooseFile(File file) throws Exception {
		JFileChooser chooser = inDialog(JFileChooser.class);
		onEdt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		waitFor(() -> !chooser.isShowing());
	}

	/** closes the showing message dialog and returns its message */
	public static String answerMessage() throws Exception {
		JOptionPane pane = inDialog(JOptionPane.class);
		String message = String.valueOf(pane.getMessage());
		onEdt(() -> pane.setValue(JOptionPane.OK_OPTION));
		waitFor(() -> !pane.isShowing());
		return message;
	}
}
