/*
 * Holds a Serializable int index and boolean flag. The constructor and fields are package-private,
 * so only this package can create or change them.
 */
package com.jaltatia.vms.common;

import java.io.Serializable;

public class IndexFlagPair implements Serializable {
	int index;
	boolean enabled;
	IndexFlagPair(int index, boolean enabled) {
		this.index = index;
		this.enabled = enabled;
	}
	
	public int getIndex() {
		return index;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
}
