package org.ralravia.puzzle;

/**
 * Creates the game objects by reflection and caches them.
 *
 */
public final class GameLoader
{
	private static GameCanvas gameInstance = null;
	private static e solverInstance = null;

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

	public static final GameCanvas createGame()
	{
		if (gameInstance != null)
		{
			return gameInstance;
		}

		try
		{
			gameInstance = (GameCanvas)
				Class.forName("org.ralravia.M900.h").newInstance();

			return gameInstance;
		} catch (Exception e)
		{
			return null;
		}
	}

	public static final e createSolver()
	{
		if (solverInstance != null)
		{
			return solverInstance;
		}

		try
		{
			solverInstance = (e)
				Class.forName("org.ralravia.M900.e").newInstance();

			return solverInstance;
		} catch (Exception e)
		{
			return null;
		}
	}
}
