/*
 * Turns text into Base64 and back, XOR-ing each character with the key, whose characters repeat
 * cyclically; encrypt XORs and then encodes, and decrypt decodes and then XORs.
 */
package com.valdavex.radiovalevo;

import android.util.Base64;

import javax.annotation.Nonnull;

final class Encryption {
    @Nonnull
    static String decrypt(@Nonnull String encrypted, @Nonnull String key) {
        byte[] bytes = Base64.decode(encrypted, Base64.DEFAULT);

        String str = new String(bytes);
        str = xor(str, key);

        return str;
    }

    @Nonnull
    static String encrypt(@Nonnull String str, @Nonnull String key) {
        str = xor(str, key);
        String encoded = new String(Base64.encode(str.getBytes(), Base64.DEFAULT));

        return encoded;
    }

    @Nonnull
    private static String xor(@Nonnull String str, @Nonnull String key) {
        char[] str_chars = str.toCharArray();
        int str_length = str_chars.length;
        char[] key_chars = key.toCharArray();
        int key_length = key_chars.length;
        char[] output_chars = new char[str_length];

        for (int i = 0; i < str_length; ++i) {
            // Key index wraps by modulo, so a 3-character key is reused at positions 0,1,2,0,1,…;
            // an empty key makes this throw ArithmeticException unless the text is also empty.
            output_chars[i] = (char) (str_chars[i] ^ key_chars[i % key_length]);
        }

        String output_str = new String(output_chars);

        return output_str;
    }
}
