package org.ralravia.puzzle;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game main canvas. It displays GUI and handles user interactions.
 *
 * Each block is 22x22 pixels wide. board dimension is 10x8.
 *
 */
public final class h extends GameCanvas implements Runnable
{
	private static int STATE_PLAYING = 0;

	private static int STATE_SOLUTION = 1;

	private static int STATE_COMPLETE = 2;

	/**
	 * Pause in milliseconds after each drop or clear pass, so every step of a cascade stays on
	 * screen.
	 */
	private static int CLEAR_DELAY_MS = 200;

	/**
	 * Copy of the board before the last move, used for undo.
	 */
	private static final int savedBoard[][] = new int[8][10];

	/**
	 * Board cells, 8 rows of 10 columns. Values from 256 up to 2303 are
	 * blocks, values from 2304 up are empty cells.
	 */
	private static final int board[][] = new int[8][10];

	private Vexed vexedGame;
	private Image buffer;
	private Graphics bufferGraphics;

	private LevelProgress progress;

	private Thread thread;

	private boolean needsInit;
	private boolean paused;
	private boolean drawArrow;

	private int width;
	private int height;
	private int fontHeight;

	private int state;

	private int cursorCol;
	private int cursorRow;
	private int selCol;
	private int selRow;

	/* auxiliary variable for loops. */
	private int rowIndex;
	private int colIndex;

	private int blinkPhase;
	private int solutionStep;
	private int moves;
	private int savedMoves;

	private int offsetX;
	private int offsetY;

	private StringBuffer infoBuffer = new StringBuffer(20);

	public h()
	{
		width = getWidth();
		height = getHeight();
		needsInit = true;
		state = STATE_PLAYING;
		paused = true;
		drawArrow = false;

		cursorCol = 0;
		cursorRow = 0;

		blinkPhase = 0;

		moves = 0;
		savedMoves = 0;

		clearSelection();
	}

	public final void attach(Vexed vexed)
	{
		vexedGame = vexed;
		progress = vexed.getProgress();

		thread = new Thread(this);
		thread.start();
	}

	/**
	 * Reset board array to current level.
	 */
	private void resetBoard()
	{
		/* load current level */
		for (rowIndex = 0; (rowIndex < 8); rowIndex++)
		{
			/* copy one row. */
			System.arraycopy(LevelProgress.board[rowIndex], 0,
					board[rowIndex], 0, 10);
			System.arraycopy(board[rowIndex], 0, savedBoard[rowIndex], 0, 10);
		}
	}

	protected final void paint(Graphics g)
	{
		if (needsInit)
		{
			BlockImages.loadSelectedSkin();

			buffer = Image.createImage(width, height);
			bufferGraphics = buffer.getGraphics();
			bufferGraphics.setFont(Font.getFont(Font.FACE_SYSTEM,
					Font.STYLE_PLAIN, Font.SIZE_MEDIUM));

			fontHeight = bufferGraphics.getFont().getHeight();
			// Centres the 220x176 board (10 and 8 cells of 22 pixels) and leaves fontHeight for
			// the info line above it. For example, a 240x320 screen with a 16-pixel font gives
			// offsetX 10 and offsetY (16+320-176)/2 = 80.
			offsetX = (width - 220) / 2;
			offsetY = (fontHeight + height - 176) / 2;
			// After this, board drawing uses cell coordinates, with (0,0) at the top-left cell's
			// corner.
			bufferGraphics.translate(offsetX, offsetY);

			// From here width and height describe the board area, not the screen; getWidth() is
			// used where the screen is meant.
			width = 220;
			height = 176;

			resetBoard();

			needsInit = false;
		}

		/* clear screen. */
		fillWhiteRect(bufferGraphics, -2, -2, width + 4, height + 4);
		// The info line sits above the translated origin, so it is cleared separately.
		fillWhiteRect(bufferGraphics, -offsetX, -offsetY, getWidth(),
				fontHeight);

		for (rowIndex = 0; (rowIndex < 8); rowIndex++)
		{
			for (colIndex = 0; (colIndex < 10); colIndex++)
			{
				TileRenderer.decodeTile(board[rowIndex][colIndex]);
				TileRenderer.drawTile(bufferGraphics, colIndex * 22,
						rowIndex * 22);
			}
		}

		if (state != STATE_SOLUTION)
		{
			drawCursor();
		}

		if (state != STATE_SOLUTION)
		{
			infoBuffer.setLength(0);
			infoBuffer.append("Level ");
			infoBuffer.append(progress.getCurrentLevel());

			bufferGraphics.drawString(infoBuffer.toString(), -offsetX + 1,
					-offsetY, Graphics.LEFT | Graphics.TOP);

			infoBuffer.setLength(0);
			infoBuffer.append(moves);
			infoBuffer.append(" move(s)");

			bufferGraphics.drawString(infoBuffer.toString(), getWidth()
					- offsetX, -offsetY, Graphics.RIGHT | Graphics.TOP);
		} else
		{
			infoBuffer.setLength(0);
			infoBuffer.append("Level ");
			infoBuffer.append(progress.getCurrentLevel());

			bufferGraphics.drawString(infoBuffer.toString(), -offsetX + 1,
					-offsetY, Graphics.LEFT | Graphics.TOP);

			infoBuffer.setLength(0);
			infoBuffer.append("Solution");

			bufferGraphics.drawString(infoBuffer.toString(), -offsetX + 1,
					-offsetY + 18, Graphics.LEFT | Graphics.TOP);

			infoBuffer.setLength(0);
			infoBuffer.append(moves);
			infoBuffer.append('/');
			infoBuffer.append(progress.getSolutionLength());
			infoBuffer.append(" moves");

			bufferGraphics.drawString(infoBuffer.toString(), getWidth()
					- offsetX, -offsetY, Graphics.RIGHT | Graphics.TOP);

			if (drawArrow)
			{
				drawMoveArrow();
			}
		}

		g.drawImage(buffer, 0, 0, 0);
	}

	private void drawMoveArrow()
	{
		int arrowY;
		int x;
		int colorStore;
		int move;

		if ((move = readSolutionMove()) >= 2)
			return;

		colorStore = bufferGraphics.getColor();
		bufferGraphics.setColor(0xff, 0x80, 0x40);

		// Vertical middle of the selected row. A right arrow runs from this cell's centre to the
		// next cell's centre; a left arrow starts at the centre of the cell to the left.
		arrowY = 11 + selRow * 22;
		if (move == 1)
		{
			x = (selCol * 22) + 11;

			bufferGraphics.fillRect(x, arrowY, 22, 2);
			x += 22;
			/* Simulate 2 pixel line */
			bufferGraphics.drawLine(x, arrowY, x - 3, arrowY - 3);
			bufferGraphics.drawLine(x - 1, arrowY, x - 4, arrowY - 3);
			arrowY++;
			bufferGraphics.drawLine(x, arrowY, x - 3, arrowY + 3);
			bufferGraphics.drawLine(x - 1, arrowY, x - 4, arrowY + 3);
		} else
		{
			x = (selCol - 1) * 22 + 11;

			bufferGraphics.fillRect(x, arrowY, 22, 2);
			/* Simulate 2 pixel line */
			bufferGraphics.drawLine(x, arrowY, x + 3, arrowY - 3);
			bufferGraphics.drawLine(x + 1, arrowY, x + 4, arrowY - 3);
			arrowY++;
			bufferGraphics.drawLine(x, arrowY, x + 3, arrowY + 3);
			bufferGraphics.drawLine(x + 1, arrowY, x + 4, arrowY + 3);
		}

		bufferGraphics.setColor(colorStore);
	}

	/**
	 * Read selected row and column from solution string. Return 0 for left,
	 * 1 for right or 2 when the solution has no more moves.
	 */
	private int readSolutionMove()
	{
		final String solution;
		char chr;
		int pos, value = 0;

		solution = progress.getSolution();
		// Each move takes two characters: a column letter, then a row letter. A lowercase column
		// means right and an uppercase one means left, while the row letter's case is ignored. For
		// example, "cB" is column 2, row 1, moving right. This call also overwrites selCol and
		// selRow.
		pos = solutionStep << 1;
		if (pos >= solution.length())
			return 2;

		if ((chr = solution.charAt(pos++)) >= 'a')
			value = 1;
		if (value != 0)
			selCol = chr - 'a';
		else
			selCol = chr - 'A';
		if ((chr = solution.charAt(pos)) >= 'a')
			selRow = chr - 'a';
		else
			selRow = chr - 'A';

		if (value != 0)
			return 1;
		return 0;
	}

	/**
	 * Fill the rectangle with white color.
	 *
	 * @param g
	 *            graphics
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	private void fillWhiteRect(Graphics g, int x, int y, int width, int height)
	{
		final int color = g.getColor();
		g.setColor(0xff, 0xff, 0xff);
		g.fillRect(x, y, width, height);
		g.setColor(color);
	}

	protected final void keyPressed(int keyCode)
	{
		int action = getGameAction(keyCode);

		if (keyCode == KEY_NUM6 || action == Canvas.RIGHT)
		{
			if (state == STATE_SOLUTION)
			{
				// In solution mode a direction key acts only if it matches the next recorded move.
				if (readSolutionMove() == 1)
					doSolutionMove();
			} else
			{
				/* The cursor cannot move outside the right edge. */
				cursorCol++;
				if (cursorCol > 9)
					cursorCol = 9;

				// With no block selected, moveSelection returns at once and only the cursor moves.
				moveRight();
			}
		} else if (keyCode == KEY_NUM4 || action == Canvas.LEFT)
		{
			if (state == STATE_SOLUTION)
			{
				if (readSolutionMove() == 0)
					doSolutionMove();
			} else
			{
				/* The cursor cannot move outside the left edge. */
				cursorCol--;
				if (cursorCol < 0)
					cursorCol = 0;

				moveLeft();
			}
		} else if (keyCode == KEY_NUM3 && hasNoSelection())
		{
			if (state == STATE_SOLUTION)
				return;
			cursorCol++;
			if (cursorCol > 9)
				cursorCol = 9;
			cursorRow--;
			if (cursorRow < 0)
				cursorRow = 0;
		} else if (keyCode == KEY_NUM1 && hasNoSelection())
		{
			if (state == STATE_SOLUTION)
				return;
			cursorCol--;
			if (cursorCol < 0)
				cursorCol = 0;
			cursorRow--;
			if (cursorRow < 0)
				cursorRow = 0;
		} else if ((keyCode == KEY_NUM2 || action == Canvas.UP))
		{
			if (state == STATE_SOLUTION)
				return;

			if (hasNoSelection())
			{
				/* The cursor cannot move outside the upper edge. */
				cursorRow--;
				if (cursorRow < 0)
					cursorRow = 0;
			} else
			{
				clearSelection();
			}
		} else if ((keyCode == KEY_NUM8 || action == Canvas.DOWN))
		{
			if (state == STATE_SOLUTION)
				return;

			if (hasNoSelection())
			{
				/* The cursor cannot move outside the lower edge. */
				cursorRow++;
				if (cursorRow > 7)
					cursorRow = 7;
			} else
			{
				clearSelection();
			}
		} else if (keyCode == KEY_NUM9 && hasNoSelection())
		{
			if (state == STATE_SOLUTION)
				return;
			cursorCol++;
			if (cursorCol > 9)
				cursorCol = 9;
			cursorRow++;
			if (cursorRow > 7)
				cursorRow = 7;
		} else if (keyCode == KEY_NUM7 && hasNoSelection())
		{
			if (state == STATE_SOLUTION)
				return;
			cursorCol--;
			if (cursorCol < 0)
				cursorCol = 0;
			cursorRow++;
			if (cursorRow > 7)
				cursorRow = 7;
		} else if ((keyCode == KEY_NUM5 || action == Canvas.FIRE))
		{
			if (state == STATE_SOLUTION)
				return;

			/* Only a block can be selected, not an empty cell. */
			if (hasNoSelection() && (board[cursorRow][cursorCol] < 2304)
					&& (board[cursorRow][cursorCol] >= 256))
			{
				selCol = cursorCol;
				selRow = cursorRow;
			} else
			{
				clearSelection();
			}
		}
		// The move is painted first, then the drop and clear cascade animates on top of it.
		refresh();
		resolveBoard();

		if (state == STATE_SOLUTION)
		{
			// The arrow's paint calls readSolutionMove, which puts the selection on the next
			// move's block.
			drawArrow = true;
			refresh();
		}
	}

	/**
	 * Mark selection row and column with invalid values(-1).
	 */
	private void clearSelection()
	{
		selRow = -1;
		selCol = -1;
	}

	/**
	 * Check if either row or column selection has the negative value.
	 *
	 * @return true if either row or column is not properly selected.
	 */
	private boolean hasNoSelection()
	{
		if ((selCol >= 0) && (selRow >= 0))
		{
			// Both row & col are properly selected.
			return false;
		}
		// either row or col is negative.
		return true;
	}

	/**
	 * Main game logic is here. Drop blocks and clear matches until the board
	 * settles. If level completes, go to next level.
	 *
	 */
	private void resolveBoard()
	{
		// Keeps the timer thread from repainting while the cascade runs.
		paused = true;
		// Drop and clear alternate until neither changes anything. clearMatches runs only after
		// dropTiles reports no change.
		while (dropTiles() || clearMatches())
		{
			;
		}
		paused = false;

		/* If the selected cell no longer holds a block. */
		if (!hasNoSelection()
				&& (board[selRow][selCol] < 256
						|| board[selRow][selCol] >= 2304))
		{
			clearSelection();
		}

		if (state == STATE_COMPLETE)
			nextLevel();
	}

	/**
	 * read selected row and col and do the move.
	 */
	private void doSolutionMove()
	{
		int move;

		drawArrow = false;

		if ((move = readSolutionMove()) >= 2)
			return;
		if (move == 1)
			moveRight();
		else
			moveLeft();

		solutionStep++;
	}

	/**
	 * Move blocks downwards into empty cells underneath. Blocks are dropped
	 * until no more blocks can fall.
	 *
	 * @return true if dropping tiles made any change
	 */
	private boolean dropTiles()
	{
		boolean dropped = false;
		boolean converged;

		if (hasNoSelection())
			return false;

		do
		{
			converged = true;
			// Row 0 has nothing above it. Each pass drops a block by one row only, and the loop
			// repeats with a repaint until nothing falls.
			for (rowIndex = 7; (rowIndex > 0); rowIndex--)
			{
				for (colIndex = 0; (colIndex < 10); colIndex++)
				{
					if (board[rowIndex][colIndex] >= 2304)
					{
						if ((board[rowIndex - 1][colIndex] >= 256)
								&& (board[rowIndex - 1][colIndex] < 2304))
						{
							/* drop the block above into this empty cell */
							board[rowIndex][colIndex] =
									board[rowIndex - 1][colIndex];
							/* the cell it left becomes empty */
							board[rowIndex - 1][colIndex] = 2304;
							converged = false;
						}
					}
				}
			}
			if (!converged)
			{
				refresh();
				sleep(CLEAR_DELAY_MS);

				dropped = true;
			}
		} while (!converged);

		return dropped;
	}

	/**
	 * Mark groups of equal adjacent blocks and clear marked ones, until
	 * nothing changes. Sets the complete state when no block is left.
	 *
	 * @return true if anything was marked or cleared
	 */
	private boolean clearMatches()
	{
		boolean cleared = false;

		int blocks = 0;
		boolean converged;

		if (hasNoSelection())
			return false;

		do
		{
			converged = true;
			blocks = 0;

			for (rowIndex = 0; (rowIndex < 7); rowIndex++)
			{
				for (colIndex = 0; (colIndex < 9); colIndex++)
				{
					/*
					 * a block marked in an earlier pass becomes an empty cell.
					 */
					if (TileRenderer.getTileState(
							board[rowIndex][colIndex]) > 0)
					{
						board[rowIndex][colIndex] = 2304;
						converged = false;
					} else if ((board[rowIndex][colIndex] >= 256)
							&& (board[rowIndex][colIndex] < 2304))
					{
						/* count the blocks left on the board */
						blocks++;

						/*
						 * four same blocks arranged togethor. <code>
						 *   +-+-+-+
						 *   |B|C|D|
						 *   +-+-+-+
						 *   | |G| |
						 *   +-+-+-+
						 * </code> This checks for B, C, D and G.
						 */
						if (board[rowIndex][colIndex] == board[rowIndex][colIndex + 1]
								&& board[rowIndex][colIndex] == board[rowIndex + 1][colIndex + 1]
								&& board[rowIndex][colIndex] == board[rowIndex][colIndex + 2])
						{
							// Incrementing marks the block. Only the first matching pattern in
							// this chain is marked for this cell.
							board[rowIndex][colIndex]++;
							board[rowIndex][colIndex + 1]++;
							board[rowIndex][colIndex + 2]++;
							board[rowIndex + 1][colIndex + 1]++;

							converged = false;
						}
						/*
						 * if 3 same blocks arranged togethor. <code>
						 *   +-+-+
						 *   |B|C|
						 *   +-+-+
						 *   | |G|
						 *   +-+-+
						 * </code> This checks for B & C & G.
						 */
						else if ((board[rowIndex][colIndex] == board[rowIndex][colIndex + 1])
								&& (board[rowIndex][colIndex + 1] == board[rowIndex + 1][colIndex + 1]))
						{
							board[rowIndex][colIndex]++;
							board[rowIndex][colIndex + 1]++;
							board[rowIndex + 1][colIndex + 1]++;

							converged = false;
						}
						/*
						 * if 3 same blocks arranged togethor. <code>
						 *   +-+-+
						 *   |B|C|
						 *   +-+-+
						 *   |F| |
						 *   +-+-+
						 * </code> This checks for B & C & F.
						 */
						else if ((board[rowIndex][colIndex] == board[rowIndex + 1][colIndex])
								&& (board[rowIndex][colIndex] == board[rowIndex][colIndex + 1]))
						{
							board[rowIndex][colIndex]++;
							board[rowIndex][colIndex + 1]++;
							board[rowIndex + 1][colIndex]++;

							converged = false;
						}
						/*
						 * Horizontally aligned. <code>
						 * +-+-+-+
						 * |B|C|D|
						 * +-+-+-+
						 * </code> B, C & D are the same.
						 */
						else if ((board[rowIndex][colIndex] == board[rowIndex][colIndex + 1])
								&& (board[rowIndex][colIndex] == board[rowIndex][colIndex + 2]))
						{
							board[rowIndex][colIndex]++;
							board[rowIndex][colIndex + 1]++;
							board[rowIndex][colIndex + 2]++;

							converged = false;
						}
						/*
						 * Vertically aligned. <code>
						 * +-+ |B| +-+ |F| +-+
						 * </code> B & F are the same.
						 */
						else if ((board[rowIndex][colIndex] == board[rowIndex + 1][colIndex]))
						{
							board[rowIndex][colIndex]++;
							board[rowIndex + 1][colIndex]++;

							converged = false;
						}
						// For two aligned horizontally. <code>
						// +-+-+|B|C|+-+-+ </code> B & C are the same.
						else if ((board[rowIndex][colIndex] == board[rowIndex][colIndex + 1]))
						{
							board[rowIndex][colIndex]++;
							board[rowIndex][colIndex + 1]++;

							converged = false;
						}
					}
				}
			}

			if (!converged)
			{
				cleared = true;

				refresh();
				sleep(CLEAR_DELAY_MS);

				// if no more blocks on the board, and not solution
				// mode, then the level is complete.
				if ((blocks == 0) && (state != STATE_SOLUTION))
				{
					state = STATE_COMPLETE;
					converged = true;
				}
			}

			/* do this until nothing changed on the whole board. */
		} while (!converged);

		return cleared;
	}

	/*
	 * Remember the board and move count for undo.
	 */
	private void saveUndoState()
	{
		// There is a single undo level. It is saved before the move, so undo restores the board as
		// it was before the move and its cascade.
		savedMoves = moves;

		for (rowIndex = 0; (rowIndex < 8); rowIndex++)
		{
			System.arraycopy(board[rowIndex], 0, savedBoard[rowIndex], 0, 10);
		}
	}

	/**
	 * Move selected tile left or right. left is -1, right is 1.
	 *
	 * @param step
	 *            -1 or 1
	 */
	private void moveSelection(int step)
	{
		if (hasNoSelection())
			return;

		// At an edge the selection is clamped and nothing moves.
		selCol += step;
		if (selCol < 0)
		{
			/* do not allow cursor to move outside of board's edge. */
			selCol = 0;
			return;
		} else if (selCol > 9)
		{
			/* do not allow cursor to move outside of board's edge. */
			selCol = 9;
			return;
		}

		/*
		 * a block can only move into an empty cell.
		 */
		if (board[selRow][selCol] >= 2304)
		{
			/* if a move action is triggered. */
			saveUndoState();
			// A move is counted only when the block actually moves into an empty cell.
			moves++;

			/* put the moved tile at the new position. */
			board[selRow][selCol] = board[selRow][selCol - step];

			/*
			 * previous tile's position is now an empty cell.
			 */
			board[selRow][selCol - step] = 2304;
		} else
		{
			/* tile blocked, deselect tile. */
			clearSelection();
		}
	}

	/**
	 * Move current tile to left
	 */
	private void moveLeft()
	{
		moveSelection(-1);
	}

	/**
	 * Move current tile to right
	 */
	private void moveRight()
	{
		moveSelection(1);
	}

	/**
	 * Load the current level into board array.
	 */
	public final void newGame()
	{
		// Stays paused until the next key press runs resolveBoard.
		paused = true;
		clearSelection();
		moves = 0;
		savedMoves = 0;
		state = STATE_PLAYING;
		solutionStep = 0;

		fillWhiteRect(bufferGraphics, -offsetX, -offsetY, getWidth(),
				getHeight());

		resetBoard();
		refresh();
	}

	public final void showSolution()
	{
		// newGame resets the board, solutionStep and state, so solution mode has to be set
		// afterwards.
		newGame();
		state = STATE_SOLUTION;

		drawArrow = true;
	}

	/**
	 * Swap board and savedBoard then refresh screen.
	 */
	public final void undo()
	{
		int m;

		// Swapping instead of copying means a second undo brings back the position the first undo
		// left.
		for (rowIndex = 0; (rowIndex < 8); rowIndex++)
		{
			for (colIndex = 0; (colIndex < 10); colIndex++)
			{
				if (board[rowIndex][colIndex] != savedBoard[rowIndex][colIndex])
				{
					m = board[rowIndex][colIndex];
					board[rowIndex][colIndex] = savedBoard[rowIndex][colIndex];
					savedBoard[rowIndex][colIndex] = m;
				}
			}
		}

		m = moves;
		moves = savedMoves;
		savedMoves = m;

		clearSelection();
		refresh();
	}

	/**
	 * Repaint and wait until painting is done.
	 *
	 */
	private void refresh()
	{
		repaint();
		serviceRepaints();
	}

	public final void setPaused(boolean p)
	{
		paused = p;
	}

	/**
	 * Draw current cursor. Alternate cursor color between red and green each
	 * time this method is called.
	 *
	 */
	private void drawCursor()
	{
		final int colorStore;

		/* store graphics states. */
		colorStore = bufferGraphics.getColor();

		if (!hasNoSelection())
		{
			/* tile selected, drawing cursor in orange. */
			bufferGraphics.setColor(0xff, 0x80, 0x00);
		} else
		{
			// The phase flips on every paint, so with the one-second refresh an unselected cursor
			// alternates between red and green.
			if (blinkPhase == 0)
			{
				bufferGraphics.setColor(0xff, 0x00, 0x00);
				blinkPhase = 1;
			} else
			{
				bufferGraphics.setColor(0x00, 0xff, 0x00);
				blinkPhase = 0;
			}
		}

		// The square is 2 pixels larger than the tile on every side. The tile is redrawn over it,
		// so only a frame shows.
		bufferGraphics.fillRect(cursorCol * 22 - 2, cursorRow * 22 - 2, 26, 26);

		/* restore color */
		bufferGraphics.setColor(colorStore);

		/* redraw the tile over the cursor */
		TileRenderer.decodeTile(board[cursorRow][cursorCol]);
		TileRenderer.drawTile(bufferGraphics, cursorCol * 22, cursorRow * 22);
	}

	public final void run()
	{
		for (;;)
		{
			sleep(1000);

			// The periodic refresh runs only while nothing is selected and play is not paused.
			if (hasNoSelection() && (!paused))
			{
				/* force board info refresh */
				refresh();
			}
		}
	}

	/**
	 * Wrap sleep(millis) command in try catch block.
	 *
	 * @param millis
	 */
	private void sleep(int millis)
	{
		try
		{
			Thread.sleep(millis);
		} catch (Exception e)
		{
			// An interrupted sleep stops the periodic refresh.
			paused = true;
		}
	}

	/**
	 * Go to next level if a valid level exists.
	 */
	protected final void nextLevel()
	{
		if (progress.isLastLevel())
		{
			/* no more level, now we have win the game */
			vexedGame.showCongratulation();
		} else
		{
			/* unlock and load the next level */
			progress.unlockLevel(progress.getCurrentLevel() + 1);

			progress.nextLevel();
			newGame();
		}
	}
}
