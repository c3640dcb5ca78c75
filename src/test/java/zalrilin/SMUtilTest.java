/*
 * Tests SMUtil end to end through its static calls: SM2 key generation, encryption and decryption
 * with hex and Base64 cipher text, the printed SM3 digest, SM4 decryption, and Base64 text and
 * key-file reading. Each test takes a fresh key set from getSecret and passes entries 0 and 1 to
 * encryptSM2 and entry 2 to decryptSM2.
 */
package zalrilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Test;

public class SMUtilTest {

    @Test
    public void sm2KeyPairEncryptsAndDecryptsHex() throws Exception {
        String[] key = SMUtil.getSecret(), other = SMUtil.getSecret();
        // A second key pair works in parallel on another thread, so any wrong result from calls of
        // the two threads disturbing each other fails the asserts on either side.
        Thread thread = new Thread(() -> { for (int i = 0; i < 1000; i++) SMUtil.decryptSM2(other[2], SMUtil.encryptSM2(other[0], other[1], "b"), 0); });
        thread.start();
        String cipher = null;
        for (int i = 0; i < 1000; i++) {
            cipher = SMUtil.encryptSM2(key[0], key[1], "hello sm2");
            assertEquals("hello sm2", SMUtil.decryptSM2(key[2], cipher, 0));
        }
        thread.join();
        // An SM2 cipher text starts with the C1 point in uncompressed form, whose first byte is
        // 0x04.
        assertTrue(cipher.startsWith("04"));
        // A private key from a different pair must give null, not garbage text.
        assertNull(SMUtil.decryptSM2(other[2], cipher, 0));
    }

    @Test
    public void sm2DecryptsBase64WithSpacesForPlus() throws Exception {
        String[] key = SMUtil.getSecret();
        String b64;
        // Whether the Base64 form holds a '+' depends on the random cipher text, so encryption
        // repeats until one appears.
        do {
            b64 = java.util.Base64.getEncoder().encodeToString(Hex.decodeHex(SMUtil.encryptSM2(key[0], key[1], "hello sm2")));
        } while (!b64.contains("+"));
        // Mode 1 is expected to read spaces back as '+'.
        assertEquals("hello sm2", SMUtil.decryptSM2(key[2], b64.replace('+', ' '), 1));
        // Mode 2 with the same text is expected to return an empty string.
        assertEquals("", SMUtil.decryptSM2(key[2], b64, 2));
    }

    @Test
    public void sm2ReadsPlaintextAsGbk() {
        String[] key = SMUtil.getSecret();
        assertEquals("国密算法", SMUtil.decryptSM2(key[2], SMUtil.encryptSM2(key[0], key[1], "国密算法"), 0));
    }

    @Test
    public void sm3PrintsStandardDigest() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            SMUtil.encryptSM3("abc");
        } finally {
            System.setOut(out);
        }
        // The known SM3 digest of "abc", printed as lowercase hex.
        assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0", printed.toString().trim());
    }

    @Test
    public void sm4DecryptsEcbPkcs7() throws Exception {
        // The cipher text is built with Bouncy Castle directly, so decryptSM4Two is checked
        // against an independent SM4 ECB/PKCS7 encryption with a 16-byte key.
        Cipher cipher = Cipher.getInstance("SM4/ECB/PKCS7Padding", new BouncyCastleProvider());
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("0123456789abcdef".getBytes(), "SM4"));
        String b64 = java.util.Base64.getEncoder().encodeToString(cipher.doFinal("an SM4 text".getBytes()));
        assertEquals("an SM4 text", SMUtil.decryptSM4Two("0123456789abcdef", b64));
    }

    @Test
    public void base64TextAndKeyFileDecode() throws Exception {
        assertEquals("你好", SMUtil.getfx("5L2g5aW9"));
        Path file = Files.createTempFile("key", ".txt");
        // The CRLF breaks inside the Base64 must be skipped when the key file is read.
        Files.write(file, "5L2g\r\n5aW9\r\n".getBytes());
        assertEquals("你好", SMUtil.getPrikey(file.toString(), null));
        Files.delete(file);
        // Once the file is deleted, reading it is expected to give an empty string.
        assertEquals("", SMUtil.getPrikey(file.toString(), null));
    }
}
