package org.ralravia.puzzle;

/**
 * Creates the game objects by reflection and caches them.
 *
 */
public final class GameLoader
{
	private static GameCanvas gameInstance = null;
	private static EmptyHolder solverInstance = null;

	public static final GameCanvas getGame(Vexed vexed)
	{
		/*
		 * If game does not exist yet, create a new instance using
		 * reflection.
		 */
		if (gameInstance == null)
		{
			gameInstance = createGame();
		}
		/* attach game to MIDP and return its instance */
		gameInstance.attach(vexed);
		return gameInstance;
	}

	/**
	 * Returns the cached canvas, or loads it by class name once. Any failure, including a failed
	 * cast, yields null and leaves the cache empty, so a later call tries again.
	 */
	public static final GameCanvas createGame()
	{
		if (gameInstance != null)
		{
			return gameInstance;
		}

		try
		{
			gameInstance = (GameCanvas)
				Class.forName("org.ralravia.puzzle.h").newInstance();

			return gameInstance;
		} catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Follows the same caching and null-on-failure rule as createGame.
	 */
	public static final EmptyHolder createSolver()
	{
		if (solverInstance != null)
		{
			return solverInstance;
		}

		try
		{
			solverInstance = (EmptyHolder)
				Class.forName("org.ralravia.puzzle.EmptyHolder").newInstance();

			return solverInstance;
		} catch (Exception e)
		{
			return null;
		}
	}
}
