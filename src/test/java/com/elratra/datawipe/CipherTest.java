/*
 * Checks that AES256Cipher round-trips text and rejects malformed input, and that SettingsManager
 * treats a stored password it cannot decrypt as no password.
 */
package com.elratra.datawipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import com.elratra.datawipe.controller.SettingsManager;
import com.elratra.datawipe.utils.AES256Cipher;

import org.junit.Test;

import java.security.GeneralSecurityException;

/** The cipher that keeps the passwords, and how SettingsManager reads what it can't decrypt. */
public class CipherTest extends AppTestCase {

    @Test
    public void roundTripsAndRefusesMalformedText() throws Exception {
        String encrypted = AES256Cipher.encrypt("key", "pässword");
        // Each encryption draws a new IV, so the same text and key give different output that
        // still decrypts to the original.
        assertNotEquals(encrypted, AES256Cipher.encrypt("key", "pässword"));
        assertEquals("pässword", AES256Cipher.decrypt("key", encrypted));
        // One input is not Base64 at all; the other is valid Base64 that decrypt must still
        // refuse. Both must throw GeneralSecurityException.
        for (String[] keyAndText : new String[][] {{"key", "not base64!"}, {"key", "c2hvcnQ="}}) {
            try {
                AES256Cipher.decrypt(keyAndText[0], keyAndText[1]);
                fail("decrypted " + keyAndText[1]);
            } catch (GeneralSecurityException expected) {
            }
        }
    }

    @Test
    public void anUndecryptablePasswordReadsAsNone() {
        // Written straight into the preferences, bypassing encryption, so the load must cope with
        // text that won't decrypt.
        core().getSharedPreferences("settings", 0).edit().putString("string_password", "c2hvcnQ=").commit();
        assertEquals("", new SettingsManager(core()).loadStringPassword());
    }
}
