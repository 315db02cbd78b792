/*
 * Round-trip test for Encryption: encrypting a non-ASCII string with a key must change it, and
 * decrypting with the same key must give it back exactly.
 */
package com.valdavex.radiovalevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncryptionTest {
    @Test
    public void decryptGivesBackWhatEncryptHid() {
        String encrypted = Encryption.encrypt("Сейчас играет: Valevo", "a key");
        assertNotEquals("Сейчас играет: Valevo", encrypted);
        assertEquals("Сейчас играет: Valevo", Encryption.decrypt(encrypted, "a key"));
    }
}
