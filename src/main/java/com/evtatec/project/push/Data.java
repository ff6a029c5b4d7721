/*
 * Immutable holder of four integer settings that PushApplication reads from resources; tests
 * install their own through PushApplication.data.
 */
package com.evtatec.project.push;

public class Data {
	private final int left;
	private final int bar;
	private final int title;
	private final int trefresh;

	public Data(int left, int bar, int title, int trefresh) {
		this.left = left;
		this.bar = bar;
		this.title = title;
		this.trefresh = trefresh;
	}

	public int getLeft() {
		return left;
	}

	public int getBar() {
		return bar;
	}

	public int getTitle() {
		return title;
	}

	public int getTrefresh() {
		return trefresh;
	}
}
