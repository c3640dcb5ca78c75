package zalrilin;

public class Base64 {
    // The MIME decoder skips line breaks, so whole key files decode as read.
    public static byte[] decode(String str) {
        return java.util.Base64.getMimeDecoder().decode(str);
    }
}
