import zalrilin.SMUtil;

// A caller of SMUtil: makes an SM2 key pair, encrypts the text given on the command line,
// decrypts it again and prints its SM3 hash.
public class Example {
    public static void main(String[] args) {
        String[] key = SMUtil.getSecret();
        String cipher = SMUtil.encryptSM2(key[0], key[1], args[0]);
        System.out.println("decrypted: " + SMUtil.decryptSM2(key[2], cipher, 0));
        SMUtil.encryptSM3(args[0]);
    }
}
