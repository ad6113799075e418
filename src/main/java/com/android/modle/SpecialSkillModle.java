/*
 * Holds an id and a name for a specialty, plus an address used when the same type describes a
 * venue. It is Serializable with a fixed version id, so it can be put in a Bundle or an Intent.
 */
package com.android.modle;

import java.io.Serializable;

/**
 * 专长, 也用作场馆 (id, name, address)
 */
public class SpecialSkillModle implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String address;// 场馆地址

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

}
