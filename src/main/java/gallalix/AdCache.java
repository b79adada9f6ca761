/*
 * Abstract base for one slot's ad cache: it keeps the context, slot id and time threshold given at
 * construction, plus two status flags, and leaves fetching, counting, clearing and sizing to
 * subclasses.
 */
package gallalix;

import android.content.Context;

/**
 * Ads kept for one slot.
 */
public abstract class AdCache {
	protected Context context;
	protected int slotId;
	protected long timeThreshold;
	/**
	 * Tests poll isRefreshing and loadFailed to tell when a refresh has ended or found nothing to
	 * load.
	 */
	protected boolean isRefreshing = false;
	protected boolean loadFailed = false;
	protected int adType;

	public AdCache(Context context, int slotId, long timeThreshold) {
		this.context = context;
		this.slotId = slotId;
		this.timeThreshold = timeThreshold;
	}

	public abstract Object getAd();

	public abstract void refresh();

	public abstract int adCount();

	public abstract void clear();

	public abstract void setCacheSize(int size);
}
