// Makes the encrypted assets that com.qualera.gen.CryptoUtils reads (the app itself has no encrypt).
// usage: java tools/EncryptAsset.java KEY|-default|-hash:MERGEINFO IN_PLAIN_FILE OUT_ASSET_FILE
//   -default         the built-in key of CryptoUtils.decryptWithDefaultKey
//   -hash:MERGEINFO  the package content key: first 8 chars of CryptoUtils.interleaveHash(MERGEINFO)
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptAsset {
    public static void main(String[] a) throws Exception {
        String key = a[0];
        if (key.equals("-default")) key = "qualera-default-asset-key";
        else if (key.startsWith("-hash:")) key = interleaveHash(key.substring(6)).substring(0, 8);
        // A fresh random IV on each run makes two encryptions of the same file differ; it is
        // written in front of the ciphertext so the reader can take it back from the first 16
        // bytes.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The AES-128 key is the first 16 of the 32 SHA-256 bytes of the key text, so a key text
        // of any length works.
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(sha256(key), 16), "AES"), new IvParameterSpec(iv));
        byte[] enc = c.doFinal(Files.readAllBytes(Path.of(a[1])));
        byte[] out = new byte[16 + enc.length];
        System.arraycopy(iv, 0, out, 0, 16);
        System.arraycopy(enc, 0, out, 16, enc.length);
        Path dest = Path.of(a[2]);
        if (dest.getParent() != null) Files.createDirectories(dest.getParent());
        // The MIME encoder breaks the Base64 text of IV plus ciphertext into lines of 76
        // characters.
        Files.writeString(dest, Base64.getMimeEncoder().encodeToString(out) + "\n");
    }

    static String interleaveHash(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : sha256(text)) hex.append(String.format("%02x", b));
        StringBuilder out = new StringBuilder();
        // Pairs character i of the 64-character hex digest with character 32+i, giving 64
        // characters in all: a hex whose first half starts "0f" and whose second half starts "c3"
        // yields "0cf3".
        for (int i = 0; i < 32; i++) out.append(hex.charAt(i)).append(hex.charAt(32 + i));
        return out.toString();
    }

    static byte[] sha256(String t) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(t.getBytes(StandardCharsets.UTF_8));
    }
}
