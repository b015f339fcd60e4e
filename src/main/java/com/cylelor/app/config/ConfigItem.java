/*
 * Holds one named setting with three layers of value, where a user value wins over a local value
 * and a local value wins over the constructor default. toString returns the same result as
 * getConfig. The cycle and save codes are stored exactly as passed in and are only read back.
 */
package com.cylelor.app.config;

public class ConfigItem {
	public static final int SAVE_TYPE_DB = 1;
	public static final int SAVE_TYPE_PREF = 2;

	public static final int SAVE_TYPE_NONE = 4;
	
	public static final int CYCLE_APPLICATION = 0;
	public static final int CYCLE_FOREVER = 8;
	
	private String name;
	private String defalutCfg;
	private String localCfg;
	private String userCfg;
	
	private int cycle;
	private int save;
	
	public ConfigItem(String name, String defalutCfg, int cycle, int save){
		this.name = name;
		this.defalutCfg = defalutCfg;
		this.cycle = cycle;
		this.save = save;
	}
	
	public String getName() {
		return name;
	}

	public int getCycle() {
		return cycle;
	}
	public int getSave() {
		return save;
	}

	/**
	 * For example, default "a", local "b" and user null give "b"; calling setUserConfig(null)
	 * drops back to the local layer.
	 */
	public String getConfig() {
		if (userCfg != null){
			return userCfg;
		}
		if (localCfg != null){
			return localCfg;
		}
		return defalutCfg;
	}

	public void setLocalConfig(String cfg){
		localCfg = cfg;
	}

	public void setUserConfig(String cfg){
		userCfg = cfg;
	}
	
	public String getUserConfig(){
		return userCfg;
	}

	@Override
	public String toString() {
		return getConfig();
	}

}
