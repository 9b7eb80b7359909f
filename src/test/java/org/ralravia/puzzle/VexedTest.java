/*
 * Tests the Vexed MIDlet end to end by starting it in MicroEmulator's Headless host and driving it
 * through soft-key commands, list selections and key presses on the object GameLoader.createGame
 * returns. Each test begins at the splash screen on an in-memory record store; the restart test
 * switches to a file store. Polling helpers wait up to about two seconds for the expected screen,
 * because the emulator switches displays asynchronously. Reflection reads the game's private moves
 * and board fields and clears the cached game between starts. Solutions come from the MIDlet's
 * progress object and are replayed as cursor, select and push keys.
 */
package org.ralravia.puzzle;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Enumeration;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.SoftButton;

/**
 * Runs the Vexed MIDlet in MicroEmulator's Headless host and drives it as a
 * user does: the screen's commands and the game canvas's keys.
 */
public class VexedTest
{
	/**
	 * Titles that waitFor matches exactly to tell the menu and skin lists apart from other List
	 * screens.
	 */
	private static final String MENU = "Vexed - Menu", SKINS = "Vexed - Choose a skin";
	/**
	 * Positions of the menu entries in the menu list; select passes them straight to
	 * setSelectedIndex, so they must follow the list's order.
	 */
	private static final int RESUME = 0, SOLUTION = 1, NEW_GAME = 2,
			CHOOSE_LEVEL = 3, CHANGE_SKIN = 4, HELP = 5, ABOUT = 6, EXIT = 7;

	private Vexed vexed;
	private Display display;

	@Before
	public void startOnNewPhone()
	{
		start("memory");
	}

	private void start(String recordStore)
	{
		// A phone starts the MIDlet in a new VM; the test JVM keeps the classes,
		// so drop the game that GameLoader cached for the previous start.
		setStatic(GameLoader.class, "gameInstance", null);
		// The record-store argument is "memory" for ordinary tests, which start with no saved
		// progress each time, or "file", which keeps records under target/.microemulator across
		// starts.
		Headless.main(new String[] { "--usesystemclassloader", "--rms",
				recordStore, "--propertiesjad", "target/Vexed.jad",
				"org.ralravia.puzzle.Vexed" });
		vexed = (Vexed) MIDletBridge.getCurrentMIDlet();
		display = Display.getDisplay(vexed);
		// Every start must show the splash screen first; enterGame then leaves it with the Enter
		// command.
		assertTrue(current() instanceof SplashCanvas);
	}

	private Displayable current()
	{
		// Polls 100 times at 20 ms, so it gives up after about two seconds and may return null.
		for (int i = 0; i < 100 && display.getCurrent() == null; i++)
			pause(20);
		return display.getCurrent();
	}

	private Displayable waitFor(Class type)
	{
		return waitFor(type, null);
	}

	private Displayable waitFor(Class type, String title)
	{
		// Same two-second budget as current(), but it fails the test with the screen actually
		// shown instead of returning a wrong one.
		for (int i = 0; i < 100 && !shows(type, title); i++)
			pause(20);
		assertTrue(type.getName() + " " + title + " expected, was " + display.getCurrent(),
				shows(type, title));
		return display.getCurrent();
	}

	private boolean shows(Class type, String title)
	{
		Displayable d = display.getCurrent();
		// A null title accepts any title, so waitFor(Form.class) matches the help, about or level
		// form alike.
		return type.isInstance(d) && (title == null || title.equals(d.getTitle()));
	}

	private static void pause(int millis)
	{
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}

	/** The command on one of the phone's soft keys, or null. */
	private static Command softKey(String label)
	{
		// The pause in the update part runs after each pass that finds nothing, so a missing label
		// costs about one second before null is returned; the assertNull check for Undo depends on
		// that wait.
		for (int i = 0; i < 50; i++, pause(20))
			for (Enumeration e = DeviceFactory.getDevice().getSoftButtons().elements(); e.hasMoreElements();) {
				Command c = ((SoftButton) e.nextElement()).getCommand();
				if (c != null && c.getLabel().equals(label))
					return c;
			}
		return null;
	}

	private void press(String label)
	{
		Command c = softKey(label);
		assertNotNull(label + " is not offered", c);
		// Calls the MIDlet's listener directly with the displayable now showing, instead of
		// simulating a key on the emulated device.
		vexed.commandAction(c, display.getCurrent());
	}

	private void enterGame()
	{
		// After this the first paint is forced below, since board() and moves() read state that
		// only exists once painted.
		press("Enter");
		waitFor(h.class);
		game().repaint(); // the first paint sets the board up
		game().serviceRepaints();
	}

	private void menu(int item)
	{
		press("Menu");
		select(MENU, item);
	}

	private void select(String title, int item)
	{
		List list = (List) waitFor(List.class, title);
		// Selecting the item and then sending SELECT_COMMAND is how an implicit List reports a
		// choice.
		list.setSelectedIndex(item, true);
		vexed.commandAction(List.SELECT_COMMAND, list);
	}

	private h game()
	{
		return (h) GameLoader.createGame();
	}

	private void keys(int keyCode, int times)
	{
		for (int i = 0; i < times; i++)
			game().keyPressed(keyCode);
	}

	/** Moves the cursor home, then to the block, selects it and pushes it. */
	private void push(int col, int row, boolean right)
	{
		// Eight up and ten left presses span the eight rows and ten columns that board() reads,
		// before counting out col and row from there.
		keys(Canvas.KEY_NUM2, 8);
		keys(Canvas.KEY_NUM4, 10);
		keys(Canvas.KEY_NUM6, col);
		keys(Canvas.KEY_NUM8, row);
		keys(Canvas.KEY_NUM5, 1);
		keys(right ? Canvas.KEY_NUM6 : Canvas.KEY_NUM4, 1);
	}

	private void playSolution()
	{
		String solution = vexed.getProgress().getSolution();
		for (int i = 0; i < solution.length(); i += 2) {
			char c = solution.charAt(i);
			// Each pair is a column letter and a row letter; a lowercase column means push right.
			// For example "cd" pushes the block at column 2, row 3 to the right, and "Cd" pushes
			// it left.
			push(Character.toLowerCase(c) - 'a', solution.charAt(i + 1) - 'a', c >= 'a');
		}
	}

	private static void setStatic(Class type, String name, Object value)
	{
		try {
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, value);
		} catch (Exception e) {
			// Reflection failures are turned into test failures rather than checked exceptions.
			throw new AssertionError(e);
		}
	}

	private static Object privateField(String name)
	{
		try {
			Field f = h.class.getDeclaredField(name);
			f.setAccessible(true);
			// Always reads from the instance GameLoader has cached, the same one game() returns.
			return f.get(GameLoader.createGame());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private int moves()
	{
		return ((Integer) privateField("moves")).intValue();
	}

	private static String board()
	{
		StringBuffer s = new StringBuffer();
		int[][] board = (int[][]) privateField("board");
		for (int r = 0; r < 8; r++)
			for (int c = 0; c < 10; c++)
				s.append(board[r][c] == 0 ? '#' : board[r][c] >= 2304 ? '~' : (char) ('a' + board[r][c] / 256 - 1));
		return s.toString();
	}

	private int level()
	{
		return vexed.getProgress().getCurrentLevel();
	}

	@Test
	public void enterShowsTheGameAtTheHighestLevelAndSurvivesPause() throws Exception
	{
		enterGame();
		assertEquals(1, level());
		assertNotNull(softKey("Undo"));
		// A pause followed by a resume must keep the same game object on screen and the same
		// level.
		MIDletBridge.getMIDletAccess(vexed).pauseApp();
		MIDletBridge.getMIDletAccess(vexed).startApp();
		assertSame(game(), current());
		assertEquals(1, level());
	}

	@Test
	public void playingTheSolutionUnlocksAndShowsTheNextLevel()
	{
		enterGame();
		playSolution();
		assertEquals(2, level());
		// maxLevel is static, so it shows the unlocked level without going through the progress
		// object.
		assertEquals(2, LevelProgress.maxLevel);
		assertEquals(0, moves());
		assertTrue(board().indexOf('a') >= 0);
	}

	@Test
	public void undoTakesBackTheLastMoveAndItsCount()
	{
		enterGame();
		String start = board();
		push(2, 3, true);
		assertEquals(1, moves());
		assertFalse(start.equals(board()));
		press("Undo");
		assertEquals(0, moves());
		assertEquals(start, board());
	}

	@Test
	public void onlyABlockIsSelectedAndABlockedPushIsNoMove()
	{
		enterGame();
		String start = board();
		push(0, 0, true); // a wall: nothing to select
		push(3, 4, true); // an empty cell
		push(1, 5, false); // a block against the wall
		keys(Canvas.KEY_NUM4, 1); // deselected: moves the cursor only
		assertEquals(0, moves());
		assertEquals(start, board());
	}

	@Test
	public void resumeReturnsToTheGameAsItWas()
	{
		enterGame();
		push(2, 3, true);
		String moved = board();
		menu(RESUME);
		assertSame(game(), waitFor(h.class));
		assertEquals(1, moves());
		assertEquals(moved, board());
	}

	@Test
	public void showSolutionPlaysTheArrowMovesWithoutAdvancing()
	{
		enterGame();
		push(2, 3, true);
		menu(SOLUTION);
		waitFor(h.class);
		assertNull("Undo is offered during the solution", softKey("Undo"));
		assertEquals(0, moves());
		String solution = vexed.getProgress().getSolution();
		for (int i = 0; i < solution.length(); i += 2) {
			boolean right = solution.charAt(i) >= 'a';
			// Pressing the opposite direction first checks that it plays nothing: moves must still
			// equal the pairs played so far, i/2. The correct direction then plays the next move.
			keys(right ? Canvas.KEY_NUM4 : Canvas.KEY_NUM6, 1);
			assertEquals("the other direction plays nothing", i / 2, moves());
			keys(right ? Canvas.KEY_NUM6 : Canvas.KEY_NUM4, 1);
		}
		assertEquals(-1, board().indexOf('a'));
		assertEquals(1, level());
		// Watching the solution may clear the board, but it neither advances the level nor unlocks
		// the next one.
		assertEquals(1, LevelProgress.maxLevel);
	}

	@Test
	public void newGameRestartsTheLevel()
	{
		enterGame();
		String start = board();
		push(2, 3, true);
		menu(NEW_GAME);
		waitFor(h.class);
		assertEquals(0, moves());
		assertEquals(start, board());
		assertNotNull(softKey("Undo"));
	}

	private void chooseLevel(String number)
	{
		Form form = (Form) waitFor(Form.class);
		((TextField) form.get(0)).setString(number);
		press("OK");
		// Gives the MIDlet time to answer with an alert, the game or the same form.
		pause(200);
	}

	private String dismissAlert()
	{
		Alert alert = (Alert) waitFor(Alert.class);
		// Dismisses the alert through the emulator's display access, then returns its text so the
		// message can be compared.
		MIDletBridge.getMIDletAccess(vexed).getDisplayAccess().commandAction(Alert.DISMISS_COMMAND, alert);
		return alert.getString();
	}

	@Test
	public void chooseLevelStartsOnlyReachedLevels() throws Exception
	{
		enterGame();
		String first = board();
		playSolution();
		menu(CHOOSE_LEVEL);
		// Higher than the 59 levels that everySolutionFinishesTheGame plays through.
		chooseLevel("60");
		assertEquals("Your level number exceeds the maximum value.", dismissAlert());
		chooseLevel("3");
		assertEquals("You have not reached this level yet.", dismissAlert());
		// An empty entry shows no alert and leaves the form up.
		chooseLevel("");
		assertTrue(current() instanceof Form);
		press("Cancel");
		// Cancel returns to the menu list, so the item is selected without pressing Menu again.
		select(MENU, CHOOSE_LEVEL);
		chooseLevel("1");
		waitFor(h.class);
		assertEquals(1, level());
		assertEquals(0, moves());
		MIDletBridge.getMIDletAccess(vexed).pauseApp();
		MIDletBridge.getMIDletAccess(vexed).startApp();
		assertEquals("the chosen level stays after a pause", 1, level());
		menu(NEW_GAME);
		waitFor(h.class);
		assertEquals(first, board());
	}

	@Test
	public void changeSkinLoadsTheChosenBlocks() throws Exception
	{
		enterGame();
		menu(CHANGE_SKIN);
		select(SKINS, 1);
		waitFor(h.class);
		assertEquals(1, LevelProgress.skin);
		// Compares only the top-left pixel of skin 1's first block with the image loaded straight
		// from the jewels resource.
		assertEquals(pixel(Image.createImage("/blocks/jewels/block1.png")),
				pixel(BlockImages.getBlock(1, 0)));
	}

	private static int pixel(Image image)
	{
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
		return rgb[0];
	}

	@Test
	public void helpAndAboutReturnToTheMenu()
	{
		enterGame();
		menu(HELP);
		assertEquals("Vexed - Help", waitFor(Form.class).getTitle());
		press("OK");
		select(MENU, ABOUT);
		assertEquals("Vexed - About", waitFor(Form.class).getTitle());
		press("OK");
		waitFor(List.class);
	}

	@Test
	public void exitEndsTheMidlet()
	{
		enterGame();
		menu(EXIT);
		// Gives the emulator time to destroy the MIDlet before checking that a different MIDlet,
		// or none, is current.
		pause(200);
		assertNotSame(vexed, MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void progressAndSkinSurviveARestart() throws Exception
	{
		// Empties the file record store so that the first start begins at level 1 with the default
		// skin.
		deleteAll(new File("target/.microemulator"));
		start("file");
		enterGame();
		playSolution();
		menu(CHANGE_SKIN);
		select(SKINS, 2);
		waitFor(h.class);

		// A second start with the same file store stands for turning the phone off and on; start()
		// also drops the cached game.
		start("file");
		assertEquals(2, LevelProgress.maxLevel);
		assertEquals(2, LevelProgress.skin);
		enterGame();
		assertEquals(2, level());
	}

	private static void deleteAll(File file)
	{
		File[] children = file.listFiles();
		// listFiles returns null for a plain or missing file, which ends the recursion.
		for (int i = 0; children != null && i < children.length; i++)
			deleteAll(children[i]);
		file.delete();
	}

	@Test
	public void everySolutionFinishesTheGame()
	{
		enterGame();
		// Levels 1 to 58 each advance to the next; the 59th solution is played after the loop and
		// shows the completion alert instead.
		for (int n = 1; n < 59; n++) {
			playSolution();
			assertEquals("after level " + n, n + 1, level());
		}
		playSolution();
		assertEquals("Congratulation!!! You have completed all the levels.", dismissAlert());
		// Dismissing the final alert leaves the menu list showing, and a new game then starts
		// again from level 1.
		select(MENU, NEW_GAME);
		waitFor(h.class);
		assertEquals(1, level());
	}
}
