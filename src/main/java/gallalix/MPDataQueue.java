/*
 * Keeps fetched ad data in a synchronized linked list that works as a stack. add pushes at the
 * head unless an equal entry is already there, and poll takes from the head, so the newest ad is
 * served first. countValid counts and prunes in one locked pass.
 */
package gallalix;

import com.duapps.ad.mopub.model.MPData;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class MPDataQueue {
	private final List<MPData> items = Collections.synchronizedList(new LinkedList<MPData>());

	// 新数据放在队首，取数据也从队首取
	public void add(MPData item) {
		if (!items.contains(item)) {
			synchronized (items) {
				items.add(0, item);
			}
		}
	}

	/**
	 * Entries whose isValid() is false are removed in the same pass, so counting also prunes the queue.
	 */
	public int countValid() {
		int count = 0;
		// Iterating a synchronizedList must hold its monitor, hence the explicit block around the
		// iterator.
		synchronized (items) {
			Iterator<MPData> iterator = items.iterator();
			while (iterator.hasNext()) {
				MPData data = iterator.next();
				if (data.isValid()) {
					count++;
				} else {
					iterator.remove();
				}
			}
			return count;
		}
	}

	public MPData poll() {
		MPData mpData;
		synchronized (items) {
			if (items.isEmpty()) {
				mpData = null;
			} else {
				mpData = items.remove(0);
			}
		}
		return mpData;
	}

	public void clear() {
		synchronized (items) {
			items.clear();
		}
	}
}
