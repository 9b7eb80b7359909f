/*
 * Runs the MIDlet and wires its screens together: the splash canvas, the game canvas from
 * GameLoader, a menu list, a lazily built skin list, and one form that is reused for the level
 * chooser, help and about. commandAction routes every command by the screen that raised it, and
 * screenState records what the shared form currently holds. A static instance field lets other
 * classes read application properties and exit through this MIDlet. solutionShown decides whether
 * Undo is offered on returning to the game.
 */
package org.ralravia.puzzle;

import java.io.IOException;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;

public class Vexed extends MIDlet implements CommandListener {
    /**
     * Set in the constructor; readAppProperty and exitApp reach the MIDlet through it, and exitApp
     * clears it.
     */
    private static Vexed instance;
    private Display display;
    private TextField levelInput;
    private Form infoForm;
    /**
     * 0 means the form holds the level chooser, 2 help and 3 about. commandAction handles input
     * only for 0 and simply returns to the menu for values above 1.
     */
    private byte screenState;
    private SplashCanvas splashCanvas;
    private ImageItem logoItem;

    private boolean solutionShown = false, solved = false;
    /**
     * Field initializers run before the constructor body, so progress is read from the record
     * store before initUi builds the screens.
     */
    private LevelProgress progress = new LevelProgress();

    private GameCanvas gameCanvas; // This is the canvas that show gameplay
    private List menuList, skinList;

    private Command okCommand;
    private Command cancelCommand;
    private Command undoCommand;
    private Command menuCommand;

    public Vexed() {
        instance = this;

        // The first exception ends setup at that point and is ignored, so fields assigned after it
        // stay null.
        try {
            initUi();
        } catch (Exception e) {
        }
    }

    public final void startApp() {
        // splashCanvas becomes null once the splash is left, so the highest unlocked level is
        // loaded only while the splash is still pending.
        if (splashCanvas != null)
            progress.loadHighestLevel();

        display.setCurrent(splashCanvas);

        GameLoader.createSolver();
    }

    /**
     * Undo is hidden while a solution is shown. The game is then unpaused and brought to the
     * front.
     */
    private void refreshGameCommands() {
        if (solutionShown)
            gameCanvas.removeCommand(undoCommand);
        else
            gameCanvas.addCommand(undoCommand);

        gameCanvas.setPaused(false);
        display.setCurrent(gameCanvas);
    }

    public final void showCongratulation() {
        // The alert shows first and the menu follows once it is dismissed. Setting solved makes
        // the next "New game" restart at level 1.
        display.setCurrent(AlertHelper.buildAlert("Congratulation!!! You have " +
                                                  "completed all the levels.", AlertType.INFO), menuList);
        solved = true;
    }

    public final void pauseApp() {
        gameCanvas.setPaused(true);
    }

    public final void destroyApp(boolean unconditional) {}

    public final static void exitApp() {
        instance.notifyDestroyed();
        instance = null;
    }

    private void initUi() throws Exception {
        display = Display.getDisplay(this);

        okCommand = new Command("OK", Command.OK, 1);
        cancelCommand = new Command("Cancel", Command.CANCEL, 1);
        undoCommand = new Command("Undo", Command.BACK, 1);
        menuCommand = new Command("Menu", Command.SCREEN, 1);

        splashCanvas = new SplashCanvas();
        splashCanvas.setCommandListener(this);

        // A numeric field of at most 2 characters, so entries stay between 0 and 99.
        levelInput = new TextField("Enter level number", "", 2, TextField.NUMERIC);

        infoForm = new Form("");
        infoForm.addCommand(okCommand);
        infoForm.addCommand(cancelCommand);
        infoForm.setCommandListener(this);

        gameCanvas = GameLoader.getGame(this);
        gameCanvas.addCommand(menuCommand);
        gameCanvas.setCommandListener(this);

        // The order of entries must match the indexes 0 to 7 in the switch in commandAction.
        menuList = new List("Vexed - Menu", List.IMPLICIT);
        menuList.setCommandListener(this);
        menuList.setTicker(new Ticker("Choose an option."));
        menuList.append("Resume", Image.createImage("/icons/undo.png"));
        menuList.append("Show solution", Image.createImage("/icons/solution.png"));
        menuList.append("New game", Image.createImage("/icons/new.png"));
        menuList.append("Choose level", Image.createImage("/icons/chooselevel.png"));
        menuList.append("Change skin", Image.createImage("/icons/changeskin.png"));
        menuList.append("Help", Image.createImage("/icons/help.png"));
        menuList.append("About", Image.createImage("/icons/about.png"));
        menuList.append("Exit", Image.createImage("/icons/exit.png"));
    }

    public final LevelProgress getProgress() {
        return progress;
    }

    private void startNewGame() {
        gameCanvas.newGame();

        solutionShown = false;
        refreshGameCommands();
    }

    private void showSolution() {
        gameCanvas.showSolution();

        solutionShown = true;
        refreshGameCommands();
    }

    /**
     * Reads a JAD or manifest attribute, such as "Level_3", through the static instance.
     */
    public final static String readAppProperty(String key) {
        return instance.getAppProperty(key);
    }

    private void clearInfoForm() {
        // Deletes from the front until the form is empty.
        while (infoForm.size() > 0)
            infoForm.delete(0);
    }

    private void showLevelChooser() {
        levelInput.setString("");

        clearInfoForm();
        infoForm.setTitle("Vexed - Choose level");
        // Re-adds Cancel because showHelp and showAbout remove it from the shared form.
        infoForm.addCommand(cancelCommand);
        infoForm.append(levelInput);
        infoForm.append("Highest possible level is " + LevelProgress.maxLevel + ".");

        display.setCurrent(infoForm);

        screenState = 0;
    }

    private void showHelp() {
        clearInfoForm();
        infoForm.removeCommand(cancelCommand);
        infoForm.setTitle("Vexed - Help");

        infoForm.append("How to play" +
            "\n\nYour goal is to move similar blocks together, which causes them to " +
            "disappear. Once all the blocks are gone, you've solved the level and " +
            "you're presented with a new level to solve." +
            "\n\nYou move a block by selecting it using the blinking cursor and " +
            "dragging to either the right or left. If an empty space is " +
            "encountered, \"gravity\" takes over and the blocks fall towards the " +
            "bottom." +
            "\n\n");

        display.setCurrent(infoForm);
        screenState = 2;
    }

    private void showAbout() {
        clearInfoForm();
        infoForm.removeCommand(cancelCommand);
        infoForm.setTitle("Vexed - About");

        // The logo item is created once and reused on later About visits.
        if (logoItem == null)
            try {
                logoItem = new ImageItem("", Image.createImage("/icons/splash.png"),
                                         ImageItem.LAYOUT_CENTER | ImageItem.LAYOUT_NEWLINE_AFTER, "logo");
            } catch (IOException e) {}

        infoForm.append(logoItem);
        infoForm.append("\nVexed was specially re-written for Mitsubishi M900 " +
                        "mobile phone by Jordan Blake, " +
                        "http://www.puzzleport.example/." +
                        "\n\nCopyright (C) 2005. \nAll rights reserved.");

        display.setCurrent(infoForm);
        screenState = 3;
    }

    private void showSkinChooser() {
        // The list is built on first use. Its order matches skin indexes 0 to 4 in
        // BlockImages.loadSelectedSkin, and each lowercased name is the folder name, so "PalmOS"
        // becomes "palmos".
        if (skinList == null) {
            skinList = new List("Vexed - Choose a skin", List.IMPLICIT);
            skinList.addCommand(okCommand);
            skinList.addCommand(cancelCommand);
            skinList.setCommandListener(this);

            try {
                skinList.append("Default", Image.createImage("/blocks/default/block1.png"));
                skinList.append("Jewels", Image.createImage("/blocks/jewels/block1.png"));
                skinList.append("Flags", Image.createImage("/blocks/flags/block1.png"));
                skinList.append("Wood", Image.createImage("/blocks/wood/block1.png"));
                skinList.append("PalmOS", Image.createImage("/blocks/palmos/block1.png"));
            } catch (IOException e) {}
        }

        gameCanvas.setPaused(true);
        display.setCurrent(skinList);
    }

    public final void commandAction(Command c, Displayable d) {
        if (d == infoForm && screenState == 0) {
            // Only OK with non-empty text is parsed; OK on an empty field does nothing.
            if (c == okCommand && levelInput.getString().length() > 0) {
                int levelId = Integer.parseInt(levelInput.getString());

                // Levels above 59 are rejected here, and loadLevel rejects levels above maxLevel.
                if (levelId > 59)
                    AlertHelper.showAlert("Your level number exceeds the maximum " +
                                          "value.", AlertType.ERROR, display);
                else if (progress.loadLevel(levelId))
                    startNewGame();
                else
                    AlertHelper.showAlert("You have not reached this level yet.",
                                          AlertType.ERROR, display);
            } else
            if (c == cancelCommand)
                display.setCurrent(menuList);
        } else
        if (d == infoForm && screenState > 1)
            display.setCurrent(menuList);
        else
        if (d == gameCanvas) {
            if (c == menuCommand) {
                gameCanvas.setPaused(true);
                display.setCurrent(menuList);
            } else
            if (c == undoCommand)
                gameCanvas.undo();
        } else
        if (d == skinList) {
            // SELECT_COMMAND arrives when an entry of the implicit list is chosen directly.
            if (c == okCommand || c == List.SELECT_COMMAND) {
                BlockImages.loadSkinByName(
                    skinList.getString(skinList.getSelectedIndex()).toLowerCase());
                refreshGameCommands();
                // Stores the selected index after the images load, so the choice survives a
                // restart.
                progress.setSkin(skinList.getSelectedIndex());
            } else
            if (c == cancelCommand)
                display.setCurrent(menuList);
        } else
        if (d == splashCanvas) {
            // Clearing the field marks the splash as dismissed; startApp checks it.
            splashCanvas = null;

            solutionShown = false;
            refreshGameCommands();
        } else
        if (d == menuList && c == List.SELECT_COMMAND) {
            switch (menuList.getSelectedIndex()) {
                case 0: refreshGameCommands(); break;
                case 1: showSolution(); break;
                // After all levels are completed, New game restarts from level 1 instead of the
                // current level.
                case 2: if (solved) { progress.loadLevel(1); solved = false; }
                    startNewGame(); break;
                case 3: showLevelChooser(); break;
                case 4: showSkinChooser(); break;
                case 5: showHelp(); break;
                case 6: showAbout(); break;
                case 7: exitApp(); break;
            }
        }
    }
}
