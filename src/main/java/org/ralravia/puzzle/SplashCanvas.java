/*
 * Paints the start screen, with a splash image centred on white, a title and a web label, and
 * offers a single "Enter" command. The MIDlet treats any command from this canvas as leaving the
 * splash.
 */
package org.ralravia.puzzle;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas
{
	Image splashImage;

	public SplashCanvas()
	{
		try {
			splashImage = Image.createImage("/icons/splash.png");

			// Lies in the same try as the image load, so the Enter command is added only if the
			// image loads.
			addCommand(new Command("Enter", Command.OK, 1));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected final void paint(Graphics g)
	{
		g.setColor(0xffffff);
		g.fillRect(0, 0, getWidth(), getHeight());

		g.drawImage(splashImage, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);

		g.setColor(0xff0000);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
		g.drawString("VEXED (J2ME Edition)", getWidth() / 2, 20, Graphics.HCENTER | Graphics.TOP);

		// The green string is drawn 2 pixels up and to the left, and the orange one is drawn over
		// it at centre, which gives a shadow.
		g.setColor(0x00ff00);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD | Font.STYLE_ITALIC, Font.SIZE_LARGE));
		g.drawString("puzzleport.example", getWidth() / 2 - 2, getHeight() / 2 - 2, Graphics.HCENTER | Graphics.TOP);

		g.setColor(0xff8000);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD | Font.STYLE_ITALIC, Font.SIZE_LARGE));
		g.drawString("puzzleport.example", getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.TOP);

		g.setColor(0x000000);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_SMALL));
		// The footer lines are placed 45 and 25 pixels above the bottom edge, so they follow the
		// screen height.
		g.drawString("Copyright (C) 2005.", getWidth() / 2, getHeight() - 45, Graphics.HCENTER | Graphics.TOP);
		g.drawString("All rights reserved.", getWidth() / 2, getHeight() - 25, Graphics.HCENTER | Graphics.TOP);

	}
}
