package com.renmevex.config.utils;

/**
 * Settings read by ConfigUtils.getConfigInfo. For absent keys, brand and wsUrl become empty,
 * installType 0 and both flags false, while gameInfo stays null.
 */
public class ConfigInfo {

	private String brand;
	private String wsUrl;
	private int installType;
	private boolean isInvisibleDialog;
	private boolean isShowQrcodeDialog;
	private String gameInfo;
	
	public String getBrand() {
		return brand;
	}
	public void setBrand(String brand) {
		this.brand = brand;
	}
	public String getWsUrl() {
		return wsUrl;
	}
	public void setWsUrl(String wsUrl) {
		this.wsUrl = wsUrl;
	}
	public int getInstallType() {
		return installType;
	}
	public void setInstallType(int installType) {
		this.installType = installType;
	}
	public boolean isInvisibleDialog() {
		return isInvisibleDialog;
	}
	public void setInvisibleDialog(boolean isInvisibleDialog) {
		this.isInvisibleDialog = isInvisibleDialog;
	}
	public boolean isShowQrcodeDialog() {
		return isShowQrcodeDialog;
	}
	public void setShowQrcodeDialog(boolean isShowQrcodeDialog) {
		this.isShowQrcodeDialog = isShowQrcodeDialog;
	}
	public String getGameInfo() {
		return gameInfo;
	}
	public void setGameInfo(String gameInfo) {
		this.gameInfo = gameInfo;
	}
	
	/**
	 * One "name-->value" line per field, five fields in all; gameInfo is not included.
	 */
	@Override
	public String toString() {
		return "brand-->" + brand + "\n" + "wsUrl-->" + wsUrl + "\n" + "installType-->" + installType + "\n" + "isInvisibleDialog-->" + isInvisibleDialog
					+ "\n" 
					+ "isShowQrcodeDialog-->" + isShowQrcodeDialog;
	}
}
