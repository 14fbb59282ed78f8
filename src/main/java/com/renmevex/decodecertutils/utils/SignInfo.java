package com.renmevex.decodecertutils.utils;

/**
 * 签名信息的JavaBean
 *
 */
public class SignInfo {
	
	private String version;//版本号 
	private String serialNumber;//序列号 
	private String issuer; //签名持有者 
	/**
	 * Modulus text with spaces and line breaks removed.
	 */
	private String publicKeyModelus;//公钥 
	/**
	 * Text cut from the certificate string, not a hash computed here.
	 */
	private String hashId;//算法ID 
	private String sigAlgName;
	
	/**
	 * Both dates are strings produced by DateUtils.parseTime from the certificate's notBefore and
	 * notAfter.
	 */
	private String startingDate;//生效时间
	private String expiringDate;//过期时间
	/**
	 * Null when the certificate text has no "emailAddress=".
	 */
	private String emailAddress;
	
	public String getEmailAddress() {
		return emailAddress;
	}
	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}
	public String getVersion() {
		return version;
	}
	public String getStartingDate() {
		return startingDate;
	}
	public void setStartingDate(String startingDate) {
		this.startingDate = startingDate;
	}
	public String getExpiringDate() {
		return expiringDate;
	}
	public void setExpiringDate(String expiringDate) {
		this.expiringDate = expiringDate;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getSerialNumber() {
		return serialNumber;
	}
	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
	public String getIssuer() {
		return issuer;
	}
	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}
	public String getPublicKeyModelus() {
		return publicKeyModelus;
	}
	public void setPublicKeyModelus(String publicKeyModelus) {
		this.publicKeyModelus = publicKeyModelus;
	}
	public String getHashId() {
		return hashId;
	}
	public void setHashId(String hashId) {
		this.hashId = hashId;
	}
	public String getSigAlgName() {
		return sigAlgName;
	}
	public void setSigAlgName(String sigAlgName) {
		this.sigAlgName = sigAlgName;
	}
	/**
	 * Dates and email are not included.
	 */
	@Override
	public String toString() {
		return "CERT [version=" + version + ", serialNumber=" + serialNumber
				+ ", issuer=" + issuer + ", publicKeyModelus=" + publicKeyModelus + ", hashId="
				+ hashId + ", sigAlgName=" + sigAlgName
				+ "]";
	}
}
