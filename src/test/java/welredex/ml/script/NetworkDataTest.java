/*
 * Tests MLNetworkData. HTTP headers are matched regardless of case and keep all their values in
 * arrival order, the flags come back as given, and certificate bytes become an ordered chain. The
 * certificates are made by running the JDK's keytool in a temporary directory.
 */
package welredex.ml.script;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.X509Certificate;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NetworkDataTest {
    @Test
    void headersAreFoundWhateverTheirCaseWithEveryValue() throws Exception {
        // Accept appears twice, under different case, and the name and value arrays pair up by
        // index.
        MLNetworkData data = new MLNetworkData(new String[] {"Accept", "Host", "accept"},
            new String[] {"text/plain", "example", "text/html"}, null, true, false, false);
        assertTrue(data.isHTTP());
        assertTrue(data.isTLS());
        assertFalse(data.isEndToEndEncrypted());
        // The single-value lookup gives the first value, while the list keeps both values in
        // order.
        assertEquals("text/plain", data.getHTTPHeaderValue("ACCEPT"));
        assertEquals(List.of("text/plain", "text/html"), data.getHTTPHeaderValues("accept"));
        // The map answers to the lower-case name, although the header arrived as Host.
        assertEquals(List.of("example"), data.getHTTPHeaders().get("host"));
        assertNull(data.getHTTPHeaderValue("Cookie"));
        assertNull(data.getCertificateChain());

        MLNetworkData plain = new MLNetworkData(new String[0], new String[0], null, false, true, false);
        assertFalse(plain.isHTTP());
        assertNull(plain.getHTTPHeaderValue("Accept"));
        assertTrue(plain.isEndToEndEncrypted());
    }

    @Test
    void certificateChainKeepsTheCertificatesInOrder(@TempDir Path dir) throws Exception {
        byte[] first = makeCertificate(dir, "CN=first");
        byte[] second = makeCertificate(dir, "CN=second");
        MLNetworkData data = new MLNetworkData(new String[0], new String[0],
            new Object[] {first, second}, true, true, false);
        List<? extends java.security.cert.Certificate> chain = data.getCertificateChain().getCertificates();
        assertEquals(2, chain.size());
        assertEquals("CN=first", ((X509Certificate) chain.get(0)).getSubjectX500Principal().getName());
        assertEquals("CN=second", ((X509Certificate) chain.get(1)).getSubjectX500Principal().getName());
        // Two bytes are not a certificate, so the constructor itself throws CertificateException.
        assertThrows(java.security.cert.CertificateException.class, () -> new MLNetworkData(
            new String[0], new String[0], new Object[] {new byte[] {1, 2}}, true, true, false));
    }

    /** Makes a self-signed certificate with the JDK's keytool and returns its DER bytes. */
    static byte[] makeCertificate(Path dir, String dname) throws Exception {
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Path store = dir.resolve("keys.p12");
        Path cert = dir.resolve(dname + ".der");
        // The alias equals the dname, so each call adds its own entry to the keystore that both
        // calls share.
        run(keytool, "-genkeypair", "-keystore", store.toString(), "-storepass", "changeit",
            "-alias", dname, "-dname", dname, "-keyalg", "EC", "-validity", "2");
        run(keytool, "-exportcert", "-keystore", store.toString(), "-storepass", "changeit",
            "-alias", dname, "-file", cert.toString());
        return Files.readAllBytes(cert);
    }

    private static void run(String... command) throws Exception {
        // Stderr is merged into stdout and read to the end before waitFor, so the tool can't block
        // on a full pipe, and its messages appear in the failure if the exit code isn't 0.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor(), out);
    }
}
