package com.velvato.game.push;

/**
 * One pushed notice; time is when it is due, in milliseconds. Items sort by time.
 */
public class PushItem implements Comparable<PushItem> {
	public long Id;
	public String title;
	public String content;
	public long time;

	@Override
	public int compareTo(PushItem other) {
		return Long.compare(time, other.time);
	}
}
