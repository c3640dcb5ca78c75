/*
 * Stand-in for SMProxy of the outside SM2/SM3/SM4 SDK, which no registry serves: only the members
 * SMUtil calls, handing the cipher work to Bouncy Castle. The keys set or made last stay here.
 */
package com.microdone;

import java.math.BigInteger;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.encoders.Hex;

public class SMProxy {
    static ECDomainParameters domain = new ECDomainParameters(GMNamedCurves.getByName("sm2p256v1"));

    ECPublicKeyParameters pubKey;
    ECPrivateKeyParameters priKey;

    public void SM2SetPubKey(String x, String y, int radix) {
        ECPoint q = domain.getCurve().createPoint(new BigInteger(x, radix), new BigInteger(y, radix));
        pubKey = new ECPublicKeyParameters(q, domain);
    }

    public void SM2SetPriKey(String d, int radix) {
        priKey = new ECPrivateKeyParameters(new BigInteger(d, radix), domain);
    }

    // mode 1 encrypts with the public key, 0 decrypts with the private key; null when it fails.
    public byte[] SM2Cipher(byte[] data, int mode) {
        try {
            SM2Engine engine = new SM2Engine();
            if (mode == 1) {
                engine.init(true, new ParametersWithRandom(pubKey, new SecureRandom()));
            } else {
                engine.init(false, priKey);
            }
            return engine.processBlock(data, 0, data.length);
        } catch (Exception e) {
            return null;
        }
    }

    public boolean SM2Generatekey() {
        try {
            ECKeyPairGenerator generator = new ECKeyPairGenerator();
            generator.init(new ECKeyGenerationParameters(domain, new SecureRandom()));
            AsymmetricCipherKeyPair pair = generator.generateKeyPair();
            pubKey = (ECPublicKeyParameters) pair.getPublic();
            priKey = (ECPrivateKeyParameters) pair.getPrivate();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public BigInteger[] SM2GetPubKey() {
        ECPoint q = pubKey.getQ().normalize();
        return new BigInteger[] { q.getAffineXCoord().toBigInteger(), q.getAffineYCoord().toBigInteger() };
    }

    public BigInteger SM2GetPriKey() {
        return priKey.getD();
    }

    public byte[] SM3Hash(byte[] data) {
        SM3Digest digest = new SM3Digest();
        digest.update(data, 0, data.length);
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return out;
    }

    public void PrintByteArray(byte[] data) {
        System.out.println(Hex.toHexString(data));
    }

    // SM4 in ECB mode with PKCS#7 padding; mode 1 encrypts, 0 decrypts; null when it fails.
    public byte[] SM4Cipher(byte[] data, byte[] key, int mode) {
        try {
            Cipher cipher = Cipher.getInstance("SM4/ECB/PKCS7Padding", new BouncyCastleProvider());
            cipher.init(mode == 1 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "SM4"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
}
