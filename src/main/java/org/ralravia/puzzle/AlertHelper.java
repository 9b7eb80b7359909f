package org.ralravia.puzzle;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;

/**
 * A utility class for showing an alert message. The shown
 * alert stays until the user dismisses it. For convenience,
 * the alert has a fixed title.
 */
public final class AlertHelper
{
	/**
	 * One Alert is shared by showAlert and buildAlert, so each call overwrites the text and type
	 * of the alert that may still be on screen.
	 */
	private static Alert alert;

	private AlertHelper() {}

	/**
	 * Shows an alert message with the specified alert message
	 * and an alert message type. The AlertHelper maintains one
	 * instance of a Alert object and reuse it every time shows
	 * an alert message to save memory.
	 */
	public final static void showAlert(String alertMessage,
						AlertType alertType, Display display)
	{
		if (alert == null) {
			alert = new Alert("Vexed");
			alert.setTimeout(Alert.FOREVER);
		}

		alert.setString(alertMessage);
		alert.setType(alertType);

		display.setCurrent(alert);
	}

	/**
	 * Same lazy setup as showAlert, but it returns the alert so the caller can pass a follow-up
	 * screen to Display.setCurrent.
	 */
	public final static Alert buildAlert(String alertMessage, AlertType alertType)
	{
		if (alert == null) {
			alert = new Alert("Vexed");
			alert.setTimeout(Alert.FOREVER);
		}

		alert.setType(alertType);
		alert.setString(alertMessage);

		return alert;
	}
}
