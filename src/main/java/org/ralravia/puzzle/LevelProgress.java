/*
 * Keeps puzzle progress and the current board. The highest unlocked level and the skin index live
 * in one two-byte record of the "Vexed" record store. The constructor loads them into static
 * fields, and saveRecord rewrites one byte on each change. Levels are read from application
 * properties named "Level_<n>" and parsed into the static 8x10 board. Each cell holds a block type
 * shifted left by 8 bits, 0 for an empty run cell, or 2304 for '~'. The constructor must run
 * before loadLevel, which compares against maxLevel.
 */
package org.ralravia.puzzle;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class LevelProgress
{
	private int currentLevel = 1;

	public static int skin;
	public static int maxLevel;

	private RecordStore recordStore;
	private static int skinSlot = 1;

	public final static int[][] board = new int[8][10];

	public LevelProgress()
	{
		maxLevel = 1;
		skin = 0;

		try {
			recordStore = RecordStore.openRecordStore("Vexed", true);
			RecordEnumeration re = recordStore.enumerateRecords(null, null, false);

			if (re.hasNextElement()) {
				final byte[] data = re.nextRecord();

				// Byte 0 holds the highest unlocked level and byte skinSlot (1) holds the skin
				// index.
				maxLevel = data[0];
				skin = data[skinSlot];

				re.destroy();
			} else {
				// On first run, creates the record with level 1 unlocked and skin 0.
				final byte[] newData = new byte[2];
				newData[0] = 1;
				newData[skinSlot] = 0;
				recordStore.addRecord(newData, 0, newData.length);
			}

			recordStore.closeRecordStore();
		} catch (Exception e) {
		}

		// Make sure the stored progress is not greater than the last level
		if (maxLevel > 59)
			maxLevel = 59;
	}

	public final boolean loadLevel(int levelId)
	{
		if (levelId > maxLevel)
			return false;

		parseLevel(Vexed.readAppProperty("Level_" + levelId));
		currentLevel = levelId;

		return true;
	}

	public final boolean loadHighestLevel()
	{
		return loadLevel(maxLevel);
	}

	/**
	 * Digits collect in runBuffer and are written as empty cells when the next non-digit arrives.
	 * For example, "3a~/" gives row 0 cells 0, 0, 0, 256, 2304 and then moves to row 1. Digits at
	 * the very end of the string are never flushed. Other characters only flush the run.
	 */
	private void parseLevel(String levelString)
	{
		int i = 0, row = 0, col = 0;

		final StringBuffer runBuffer = new StringBuffer("");

		char currentChar;
		do {
			currentChar = levelString.charAt(i++);

			if (currentChar >= '0' && currentChar <= '9')
				runBuffer.append(currentChar);
			else {
				col += appendRun(row, col, runBuffer);

				// Block
				if (currentChar >= 'a' && currentChar <= 'z') {
					// 'a' gives 256 and 'c' gives 768, so TileRenderer's tile >> 8 recovers types
					// 1, 3 and so on.
					board[row][col++] = 256 * (currentChar - 'a' + 1);
					continue;
				}

				// Empty cell
				if (currentChar == '~') {
					board[row][col++] = 2304;
					continue;
				}

				// Row separator
				if (currentChar == '/') {
					row++; col = 0;
					continue;
				}
			}
		} while (i < levelString.length());
	}

	public final String getSolution()
	{
		return Vexed.readAppProperty("Solution_" + currentLevel);
	}

	public final int getSolutionLength()
	{
		// Counts the solution string in pairs of characters, so 14 characters give 7.
		return getSolution().length() >> 1;
	}

	private int appendRun(int row, int col, StringBuffer runBuffer)
	{
		int runLength;

		try {
			// An empty buffer makes parseInt throw, which counts as a run of 0.
			runLength = Integer.parseInt(runBuffer.toString());
		} catch (NumberFormatException e) {
			runLength = 0;
		}

		for (int j = 0; j < runLength; j++)
			board[row][col++] = 0;

		runBuffer.setLength(0);
		return runLength;
	}

	public final int getCurrentLevel()
	{
		return currentLevel;
	}

	public final void setSkin(int skin)
	{
		// Skips the record-store write when the skin is unchanged.
		if (skin == LevelProgress.skin)
			return;

		LevelProgress.skin = skin;
		saveRecord(skinSlot, (byte)skin);
	}

	public final void unlockLevel(int levelId)
	{
		if (levelId > 59)
			return;

		if (levelId > maxLevel) {
			maxLevel = levelId;
			saveRecord(0, (byte)levelId);
		}
	}

	/**
	 * Reads the first record, patches one byte and writes both bytes back to the same record id
	 * after reset. It relies on the record that the constructor creates, and it ignores any
	 * failure.
	 */
	private void saveRecord(int index, byte value)
	{
		try {
			recordStore = RecordStore.openRecordStore("Vexed", true);
			RecordEnumeration re = recordStore.enumerateRecords(null, null, false);

			final byte[] data = re.nextRecord();
			data[index] = value;
			re.reset();
			recordStore.setRecord(re.nextRecordId(), data, 0, 2);

			re.destroy();
			recordStore.closeRecordStore();
		} catch (Exception e) {
		}
	}

	public final boolean isLastLevel()
	{
		if (currentLevel >= 59)
			return true;

		return false;
	}

	public final boolean nextLevel()
	{
		return loadLevel(currentLevel + 1);
	}
}
