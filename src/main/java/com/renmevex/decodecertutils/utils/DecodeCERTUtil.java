package com.renmevex.decodecertutils.utils;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

public class DecodeCERTUtil {
	
	/**
	 * Shared static fields, overwritten on every parse.
	 */
	private static String serial;
	private static String issuer;
	private static String email;
	
	
	/**
	 * Fields are cut from the text of X509Certificate.toString(), so they depend on that layout.
	 * Any missing marker throws, and the method then returns null.
	 */
	public static SignInfo parseSignature(byte[] signature) {
		try {
			CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
			X509Certificate cert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(signature));
			String certText = cert.toString();
			// 截取公钥中关键字 modulus
			String modulus = certText.split("Modulus:")[1].split("Exponent")[0].trim().replace('\n', ' ').replace(" ", "");
			// 截取Key ID
			String hashId = certText.split("Encryption")[3].trim().replace('\n', ' ').replace(" ", "");
			// 过期时间
			Date ddl = cert.getNotAfter(); 
			// 生效时间
			Date active = cert.getNotBefore();
			// 截取cert序列号
			String[] s = certText.split("Serial Number:");
			String[] ser = s[1].split("Signature");
			if (ser[0].contains("0x")) {
				// 获取的序列号可能会有16进制存在，检查后然后调用转10进制方法
				String[] ss = ser[0].split("0x");
				// Drops the last character of the part after "0x" before converting it.
				serial =NumberFormat.baseFormat(ss[1].substring(0, ss[1].trim().length()-1));
			}else {
				// 该序列号为10进制
				serial=ser[0].trim();
			}
			// 截取邮箱
			if (cert.toString().contains("emailAddress=")) {
			email = certText.split("emailAddress=")[1].split("Validity")[0].trim();
			}else {
				email = null;
			}
			// 获取签名持有者
			String issuerName =cert.getIssuerDN()+"";
			// The first comma-separated part is dropped and the rest rejoined. For example,
			// "OID.x=a, CN=b, O=c" becomes "CN=b, O=c".
			if (issuerName.contains("OID")) {
				String[] sss = issuerName.split(",");
				StringBuilder sb = new StringBuilder();
				int len=sss.length;
				
				for (int i = 1; i < len; i++) {
					if (i!=len-1) {
						sb.append(sss[i]+",");
					}else {
						sb.append(sss[i]);
					}
				}
				issuer= sb.toString().trim();
			}else {
				issuer = issuerName;
			}
			SignInfo signInfo = new SignInfo();
			
			signInfo.setHashId(hashId);
			signInfo.setIssuer(issuer);
			signInfo.setPublicKeyModelus(modulus);
			signInfo.setSerialNumber(serial);
			signInfo.setSigAlgName(cert.getSigAlgName());
			signInfo.setVersion(cert.getVersion()+"");
			signInfo.setExpiringDate(DateUtils.parseTime(ddl));
			signInfo.setStartingDate(DateUtils.parseTime(active));
			signInfo.setEmailAddress(email);
			
			return signInfo;
		} catch (Exception e) {
			// 本方法中如果发生任何异常，返回null
			e.printStackTrace();
			return null;
		}
		
		
	}
}
