/*
 * Tests DecodeCERTUtil.parseSignature on a DER certificate made at run time with the JDK's
 * keytool, comparing its fields with what java.security.cert reads from the same bytes, and
 * DecodeCERTManage.getCERTInformation, expected to read CERT.RSA from the app's files folder and
 * give null for bytes that are no certificate.
 */
package com.renmevex.decodecertutils.utils;

import static org.junit.Assert.*;

import android.app.Application;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DecodeCERTUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void parseSignatureReadsAKeytoolCertificate() throws Exception {
		byte[] der = keytoolCertificate();
		X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(der));
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		SignInfo info = DecodeCERTUtil.parseSignature(der);
		// The serial is expected in base 10 and dates as yyyy-MM-dd HH:mm:ss, formatted here in
		// the default time zone.
		assertEquals(cert.getSerialNumber().toString(10), info.getSerialNumber());
		// Self-signed, so the issuer is the -dname given to keytool, in the same order.
		assertEquals("EMAILADDRESS=dev@example.com, CN=Test, O=Acme", info.getIssuer());
		assertEquals(format.format(cert.getNotBefore()), info.getStartingDate());
		assertEquals(format.format(cert.getNotAfter()), info.getExpiringDate());
		assertEquals("SHA256withRSA", info.getSigAlgName());
		assertEquals("dev@example.com", info.getEmailAddress());
	}

	@Test
	public void getCERTInformationReadsTheCachedFileAndJunkGivesNull() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A path relative to the working directory; the finally block deletes the file and then
		// each parent, and File.delete only removes empty folders.
		File cached = new File("data/data/" + app.getPackageName() + "/files/CERT.RSA");
		try {
			cached.getParentFile().mkdirs();
			byte[] der = keytoolCertificate();
			Files.write(cached.toPath(), der);
			assertEquals(DecodeCERTUtil.parseSignature(der).getSerialNumber(),
					DecodeCERTManage.getCERTInformation(app).getSerialNumber());

			Files.write(cached.toPath(), "no certificate".getBytes());
			assertNull(DecodeCERTManage.getCERTInformation(app));
		} finally {
			for (File f = cached; f != null; f = f.getParentFile()) {
				f.delete();
			}
		}
	}

	private byte[] keytoolCertificate() throws Exception {
		File dir = tmp.newFolder();
		String keytool = System.getProperty("java.home") + "/bin/keytool";
		String store = new File(dir, "ks.p12").getPath();
		String out = new File(dir, "cert.der").getPath();
		// A 1024-bit RSA key valid 30 days in a PKCS12 store; -exportcert without -rfc then writes
		// the certificate as binary DER.
		run(keytool, "-genkeypair", "-alias", "a", "-keyalg", "RSA", "-keysize", "1024", "-validity", "30",
				"-dname", "EMAILADDRESS=dev@example.com, CN=Test, O=Acme", "-keystore", store,
				"-storetype", "PKCS12", "-storepass", "secret123", "-keypass", "secret123");
		run(keytool, "-exportcert", "-alias", "a", "-keystore", store, "-storepass", "secret123", "-file", out);
		return Files.readAllBytes(new File(out).toPath());
	}

	private static void run(String... command) throws Exception {
		Process p = new ProcessBuilder(command).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		// Output is discarded, so a failing keytool shows only as a non-zero exit code.
		assertEquals(0, p.waitFor());
	}
}
