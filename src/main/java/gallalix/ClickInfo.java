/*
 * Carries one click report: placement id, click URL and timestamp. Equality compares only the
 * click URL.
 */
package gallalix;

/**
 * Mopub点击数据
 */
public class ClickInfo {
	public String placementId;
	public String clickUrl;
	public long timestamp;
	public int count = 0;
	
	@Override
	public boolean equals(Object clickInfo) {
		if (clickInfo != null) {
			ClickInfo info2 = (ClickInfo) clickInfo;
			return clickUrl.equals(info2.clickUrl);
		}
		return false;
	}
}
