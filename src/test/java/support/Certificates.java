/*
 * Builds one self-signed EC certificate with BouncyCastle, stores it in a static field and returns
 * that same instance on every later call.
 */
package support;

import org.bouncycastle.x509.X509V3CertificateGenerator;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

/**
 * A self-signed certificate made offline, once per run.
 */
public final class Certificates {
    private static X509Certificate leaf;

    /**
     * The method is synchronized, so concurrent first calls create only one certificate.
     */
    public static synchronized X509Certificate leaf() throws Exception {
        if (leaf == null) {
            // The EC pair is generated with the provider's default parameters.
            KeyPair keys = KeyPairGenerator.getInstance("EC").generateKeyPair();
            X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
            generator.setSerialNumber(BigInteger.ONE);
            // The issuer and subject are the same name and the certificate is signed with its own
            // private key, which is what makes it self-signed.
            generator.setIssuerDN(new X500Principal("CN=leaf"));
            generator.setSubjectDN(new X500Principal("CN=leaf"));
            // Both validity bounds are fixed values, not derived from the current time.
            generator.setNotBefore(new Date(0));
            generator.setNotAfter(new Date(4102444800000L));
            generator.setPublicKey(keys.getPublic());
            generator.setSignatureAlgorithm("SHA256withECDSA");
            leaf = generator.generate(keys.getPrivate());
        }
        return leaf;
    }
}
