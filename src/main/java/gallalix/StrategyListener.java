package gallalix;

public interface StrategyListener {
	/** Pulls the strategy again after delay ms. */
	void scheduleStrategy(long delay);

	/** Re-plans the preload after a new strategy. */
	void refreshStrategy();
}
