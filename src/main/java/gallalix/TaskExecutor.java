package gallalix;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one background pool that the library's tasks run on.
 */
public class TaskExecutor {
	private static final TaskExecutor instance = new TaskExecutor();

	private final ExecutorService pool = Executors.newCachedThreadPool();

	public static TaskExecutor getInstance() {
		return instance;
	}

	public void execute(Runnable task) {
		pool.execute(task);
	}
}
