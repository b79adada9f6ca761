package gallalix;

/**
 * An ad handed to the app, which reports what the user sees and clicks.
 */
public interface AdResult {
	void reportImpression();

	void reportClick();
}
