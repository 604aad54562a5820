/*
 * A serializable key-value pair; adapters show the key as the row label and the value as its text,
 * and the edit adapter overwrites the value in place.
 */
package com.solnobex.entity;

import java.io.Serializable;

/**
 * 键值对（工资项、个人信息项）
 */
public class EntityValue implements Serializable {
	private static final long serialVersionUID = -4318125730981723376L;
	private String key;
	private String value;

	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
