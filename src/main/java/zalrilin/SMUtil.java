/*
 * Wraps one shared proxy object to give static helpers for SM2 encryption and decryption, SM3
 * hashing, SM4 decryption, reading a Base64 key file and SM2 key generation. Each SM2 call first
 * loads a hex key into the proxy and then runs its cipher. The synchronized methods hold the class
 * lock across both steps, so another caller cannot swap the key in between. SM2 text is converted
 * to bytes as GBK and comes back as hex or text.
 */
package zalrilin;

import com.microdone.SMProxy;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.charset.Charset;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

public class SMUtil {
	/**
	 * Shared by every method, so its key state is whatever the last SM2 caller set.
	 */
	static SMProxy smp = new SMProxy();   
	
    public static synchronized String encryptSM2(String PubKey_x,String PubKey_y,String strmsg){
        // Radix 16 means both coordinates are hex strings, the same form getSecret returns.
        smp.SM2SetPubKey(PubKey_x,PubKey_y,16);
        // Mode 1 encrypts; the decrypt methods pass 0 to the same call.
        byte[] output0 = smp.SM2Cipher(strmsg.getBytes(Charset.forName("gbk")),1);
        return Hex.encodeHexString(output0);
    }
   
    // type 0: hex-encoded cipher text, type 1: Base64-encoded cipher text
    public static String decryptSM2(String Private_Key,String stroutput0,int type){
    	if(type == 0) {
    		return decryptSM2H( Private_Key, stroutput0);
    	}else if(type == 1) {
    		return decryptSM2B( Private_Key, stroutput0);
    	}
    	// Any type other than 0 or 1 yields an empty string rather than null.
    	return "";
    }
    
    public static synchronized String decryptSM2H(String Private_Key,String stroutput0){
    	String sm2cipher = null;
        smp.SM2SetPriKey(Private_Key,16);
        if(stroutput0.contains(" ")){
            stroutput0 = stroutput0.replaceAll(" ", "+");
        }
        try {
            byte[] tmp1 = Hex.decodeHex(stroutput0.toCharArray());
            byte[] decbytes = smp.SM2Cipher(tmp1,0);
            sm2cipher = new String(decbytes, "gbk");
        } catch (Exception e) {
            e.printStackTrace();
            return sm2cipher;
        }
        return sm2cipher;

    }
    
    public static synchronized String decryptSM2B(String Private_Key,String stroutput0){
    	String sm2cipher = null;
        smp.SM2SetPriKey(Private_Key,16);
        // Spaces become '+', restoring Base64 text whose plus signs were turned into spaces, as
        // URL form decoding does.
        if(stroutput0.contains(" ")){
            stroutput0 = stroutput0.replaceAll(" ", "+");
        }
        try {
            byte[] tmp1 = Base64.decode(stroutput0);
            byte[] decbytes = smp.SM2Cipher(tmp1,0);
            sm2cipher = new String(decbytes, "gbk");
        } catch (Exception e) {
            e.printStackTrace();
            return sm2cipher;
        }
        return sm2cipher;
    }
    
    /**
     * The digest is only printed through the proxy, nothing is returned, and the input bytes use
     * the platform default charset.
     */
    public static void encryptSM3(String strp){
        byte[] sourcebyte = strp.getBytes();
        byte[] sm3hash = smp.SM3Hash(sourcebyte);
        if(sm3hash!=null){
        	smp.PrintByteArray(sm3hash);
        }
    }
   
    public static String decryptSM4Two(String random,String strsm4out) throws DecoderException{
    	    
            // The key is the raw bytes of the string in the default charset, so its length follows
            // the text; mode 0 decrypts.
            byte[] smkey = random.getBytes();
    	    byte[] cipher = Base64.decode(strsm4out);
    	    byte[] sm4plain = smp.SM4Cipher(cipher,smkey,0);
            return new String(sm4plain);
    }

    public static String getfx(String fx) {
        byte[] ss = null;
        try {
            // On success the decoded UTF-8 text replaces the input; if the charset is rejected the
            // original string is returned unchanged.
            ss = Base64.decode(fx);
            fx = new String(ss, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return fx;
    }
    
    public static String getPrikey(String fileName, String pwd){
        StringBuffer str = new StringBuffer("");
        Reader reader = null;
        
		try {
			// Uses the default charset and drops carriage returns, so a file with CRLF line ends
			// reads the same as one with LF.
			reader = new InputStreamReader(new FileInputStream(fileName)); // 一个一个字符读入;
			int tempchar;
			while ((tempchar = reader.read()) != -1) {
				if (((char) tempchar) != '\r') {
					str.append((char) tempchar);
				}
			}
		} catch (Exception e1) {
			// After a read failure, whatever was read so far is still decoded below.
			System.out.println("\ufffd\ufffd\u0221fx\ufffd\u013c\ufffd\u02a7\ufffd\ufffd");
			e1.printStackTrace();
		} finally {
			try { if (reader != null) reader.close(); } catch (Exception e2) {}
		}
        String fx = getfx(str.toString());
        return fx;
    }
	
    /**
     * Returns {x, y, private key} as hex; if generation fails, all three entries stay null.
     */
    public static synchronized String[] getSecret(){
    	 String[] s = new String[3];
    	   
        //生成密钥
        if(smp.SM2Generatekey()){
            //获取公钥和私钥
            BigInteger[] bipubkey = smp.SM2GetPubKey();
            BigInteger biprikey = smp.SM2GetPriKey();
            //公钥BigInteger转为16进制String
            String strpubkeyx = bipubkey[0].toString(16);
            String strpubkeyy = bipubkey[1].toString(16);
            //私钥BigInteger转为16进制String
            String strprikey = biprikey.toString(16);
            s[0] = strpubkeyx;
           System.out.println("x: "+s[0]);
            s[1] = strpubkeyy;
            System.out.println("y: "+s[1]);
            s[2] = strprikey;
        }
        return s;
    }
   
    /**
     * Decrypts Base64 SM4 text with a key string, then decrypts hex SM2 cipher text through the
     * type 0 path.
     */
    public static void main(String[] args) throws DecoderException{
        String randomKey = "YOUR_SM4_KEY";
        String sm4sm2Str ="KhxUu8v7nC5fsV+Z/5dMFAwiAEKvo1OBjijsnWcliIGi6rv4e4U6xf185Be5VyvDEwHNVtBbo7S0QYBykyC2q4Rm+8S8fG1iwIvZgWDvKcuL/YYoXdeWE3yVB7ruQvWJIc1NOHmM6F0pb6AyyHg06d58Dluxcq33zBXzURGCR/tjENZiRwKGYBgHw+apky+ELYEdLNWdEG08CTwdORR/B03BwZZk22HobPo+yPr15fRMMn7FbfFclLjJiIuCcIF1ebmMQbdRsLAmCBY0H6vHp2CYtZi/shA+G8CszGljO9M=";
        

        String sm2Str = SMUtil.decryptSM4Two(randomKey,sm4sm2Str);
        
        System.out.println("sm2Str:"+sm2Str);
        
        String sm2Z = "YOUR_SM2_PRIVATE_KEY";
        String str = decryptSM2(sm2Z,"041e4a42bdabe89ffbedbd13f201a8c91ffd0fad8fd6c3a3b7511cfd96d901ea00bedac98454ac17ef3fcd8102a65681b0502e25b26801fcd21675fb0cf390ca5b293bbe0969bf2d098b3d57059bb7f2846090bcc18af0393b7fe893c3587f0bfc0c9967bcd0c39eee74",0);
        System.out.println("str:"+str);
  }

}
