/*
 * Wraps an UnReadNummodle, with its nested OwnModle counts, as the data of BasePasing.
 */
package com.android.pasing;

import com.android.modle.UnReadNummodle;

/**
 * 未读数目解析
 */
public class UnReadNumPasing extends BasePasing {
	private UnReadNummodle data;

	public UnReadNummodle getData() {
		return data;
	}

	public void setData(UnReadNummodle data) {
		this.data = data;
	}
	
}
