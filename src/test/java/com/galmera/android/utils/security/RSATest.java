package com.galmera.android.utils.security;

import java.security.spec.InvalidKeySpecException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RSATest {

    /** No ciphertext from a key that is no X.509 public key. */
    @Test(expected = InvalidKeySpecException.class)
    public void encryptWithAnInvalidKeyThrows() throws Exception {
        RSA.encrypt("AAAA", "randkey=k&deviceid=");
    }
}
