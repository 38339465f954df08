/*
 * Read-only configuration entry that pairs a key and value with the group it belongs to. All three
 * values are fixed by the constructor and read back through getters.
 */
package com.melnetia.entity;

public class Configure {
	
	private String groupName;
	private String config_key;
	private String config_value;
	
	public Configure(String groupName, String config_key, String config_value) {
		this.groupName = groupName;
		this.config_key = config_key;
		this.config_value = config_value;
	}
	
	public String getGroupName() {
		return groupName;
	}
	public String getConfig_key() {
		return config_key;
	}
	public String getConfig_value() {
		return config_value;
	}

	/**
	 * Prints all three fields, which is handy for logging parsed entries.
	 */
	@Override
	public String toString() {
		return "Configure [groupName=" + groupName + ", config_key=" + config_key + ", config_value=" + config_value
				+ "]";
	}
	
	
}
