/*
 * Abstract Canvas through which the MIDlet drives gameplay; the concrete canvas comes from
 * GameLoader.getGame.
 */
package org.ralravia.puzzle;

import javax.microedition.lcdui.Canvas;

public abstract class GameCanvas extends Canvas {
    public abstract void attach(Vexed app);
    public abstract void newGame();
    public abstract void showSolution();
    public abstract void undo();
    public abstract void setPaused(boolean paused);
}
