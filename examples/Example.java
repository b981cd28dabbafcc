import java.security.Security;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.SecretKeySpec;

import com.ibm.j9.jce.provider.J9JCE;

/**
 * Encrypts and decrypts the text given on the command line with DES/CBC/PKCS5Padding through
 * J9JCE, and prints its HmacSHA1 under the key "example key".
 */
public class Example {
	public static void main(String[] args) throws Exception {
		String text = args.length > 0 ? String.join(" ", args) : "Hello, J9JCE";
		Security.addProvider(new J9JCE());

		// J9JCE makes no keys of its own: its factory turns the JDK's new DES key into its key.
		SecretKey desKey = SecretKeyFactory.getInstance("DES", "J9JCE").translateKey(KeyGenerator.getInstance("DES").generateKey());
		Cipher encrypt = Cipher.getInstance("DES/CBC/PKCS5Padding", "J9JCE");
		encrypt.init(Cipher.ENCRYPT_MODE, desKey);
		byte[] ciphertext = encrypt.doFinal(text.getBytes("UTF-8"));

		Cipher decrypt = Cipher.getInstance("DES/CBC/PKCS5Padding", "J9JCE");
		decrypt.init(Cipher.DECRYPT_MODE, desKey, encrypt.getParameters());
		String decrypted = new String(decrypt.doFinal(ciphertext), "UTF-8");

		Mac mac = Mac.getInstance("HmacSHA1", "J9JCE");
		mac.init(new SecretKeySpec("example key".getBytes("UTF-8"), "HmacSHA1"));

		System.out.println("text:       " + text);
		System.out.println("ciphertext: " + HexFormat.of().formatHex(ciphertext));
		System.out.println("decrypted:  " + decrypted);
		System.out.println("HmacSHA1:   " + HexFormat.of().formatHex(mac.doFinal(text.getBytes("UTF-8"))));
	}
}
