/*
 * Checked exception that carries only a message string.
 */
package at.evterel.merrychristmas.utils;

public class BlurKitException extends Exception {

	public BlurKitException(String message) {
		super(message);
	}
}
