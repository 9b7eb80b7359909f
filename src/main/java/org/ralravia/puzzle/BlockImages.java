package org.ralravia.puzzle;

import javax.microedition.lcdui.Image;

public final class BlockImages
{
	/**
	 * Indexed by block type 0 to 8; getBlock accepts no other type.
	 */
	private final static Image[] blockImages = new Image[9];

	/**
	 * Load the block images from the given folder path.
	 * @param folderPath The path to load the block images from.
	 */
	public final static void loadBlocks(String folderPath)
	{
		// A failed load stops at that file and is swallowed. Earlier slots then hold the new skin,
		// and later slots keep their previous images or stay null.
		try {
			blockImages[0] = Image.createImage(folderPath + "/block0.png");
			blockImages[1] = Image.createImage(folderPath + "/block1.png");
			blockImages[2] = Image.createImage(folderPath + "/block2.png");
			blockImages[3] = Image.createImage(folderPath + "/block3.png");
			blockImages[4] = Image.createImage(folderPath + "/block4.png");
			blockImages[5] = Image.createImage(folderPath + "/block5.png");
			blockImages[6] = Image.createImage(folderPath + "/block6.png");
			blockImages[7] = Image.createImage(folderPath + "/block7.png");
			blockImages[8] = Image.createImage(folderPath + "/block8.png");
		} catch (Exception e) {
		}
	}

	/**
	 * Loads the current selected skin.
	 */
	public final static void loadSelectedSkin()
	{
		// The case order matches the skinList entries in Vexed, so a stored skin index picks the
		// same folder. Unknown values fall back to default.
		switch (LevelProgress.skin) {
			case 0: loadBlocks("/blocks/default"); break;
			case 1: loadBlocks("/blocks/jewels");  break;
			case 2: loadBlocks("/blocks/flags");   break;
			case 3: loadBlocks("/blocks/wood");    break;
			case 4: loadBlocks("/blocks/palmos");  break;
			default: loadBlocks("/blocks/default");
		}
	}

	/**
	 * Loads the specified skin.
	 * @param name The folder name of the skin set.
	 */
	public final static void loadSkinByName(String name)
	{
		// Vexed passes the lowercased list label, e.g. "PalmOS" loads from /blocks/palmos.
		loadBlocks("/blocks/" + name);
	}

	/**
	 * Retrieves the image of a block.
	 * @param type The type of block to get the image of.
	 * @param fallState Not used.
	 * @return The image representing the block type.
	 */
	public final static Image getBlock(int type, int fallState)
	{
		return blockImages[type];
	}
}
