package kn.uni.eventnet.hyper;

import java.util.Random;

import javax.swing.SwingUtilities;

import kn.uni.eventnet.hyper.gui.EventnetHyperGUI;

/**
 * Start class of the program. It also holds the random source that all generators share.
 */
public class EventnetHyper {

	/* The one random source of the program. */
	private static final Random RANDOM = new Random();

	/**
	 * Returns the random source shared by the whole program.
	 * @return	the shared random source
	 */
	public static Random getRandom() {
		// The generator is unseeded, so sampled values differ between runs. Every user draws from
		// this one sequence.
		return RANDOM;
	}

	/**
	 * Starts the program: creates the main window on the Swing event thread and shows it.
	 * @param args	not used
	 */
	public static void main(String[] args) {
		// Swing components are created on the event dispatch thread, not on the main thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				EventnetHyperGUI gui = new EventnetHyperGUI();
				gui.setVisible(true);
			}
		});
	}
}
