/*
 * Decrypts SEED-256 ciphertext block by block, with a key taken from a built-in string or from a
 * properties file. The path constructor reads KEY and an optional CHARSET, and turns the key into
 * bytes with that charset. decryptData Base64-decodes the message and builds round keys. It then
 * decrypts each 16-byte block in place and strips the BlockPadding. SEED256 receives the Base64
 * encoding of the stored key bytes, not the raw bytes, so the encrypting side must derive its
 * round keys the same way.
 */
package com.lorsalio.megaengine.util.cipher.seed;

import com.lorsalio.megaengine.util.cipher.padding.BlockPadding;
import com.lorsalio.megaengine.util.string.StringUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.util.Properties;

import org.apache.commons.codec.binary.Base64;

/**
 * key SEED256 bit ECB mode
 */
public class MegawareSeed {

    /**
     * Length of the round-key array that SEED256.SeedRoundKey fills.
     */
    private int KEY_SIZE = 48;

    /**
     * Block length in bytes for the decrypt loop and for padding removal.
     */
    private int TEXT_SIZE = 16;

    private byte[] fileKey = "megawareseed256encryptkeyismegaware".getBytes();

    /**
     * Null means both the key bytes and the decrypted text use the platform default charset.
     */
    private String fileCharset = null;

    public MegawareSeed() {

    }

    public MegawareSeed(String fileFullPath) throws FileNotFoundException,IOException {
        Properties property = new Properties();
        try (FileInputStream in = new FileInputStream(fileFullPath)) {
            property.load(in);
        }
        String strKey = property.getProperty("KEY");
        if (strKey == null){
            // A missing KEY property throws instead of falling back to the built-in key.
            throw new NullPointerException("key is null.");
        }
        fileCharset = property.getProperty("CHARSET");
        if (fileCharset == null){
            fileKey = strKey.getBytes();
        }else {
            fileKey = strKey.getBytes(fileCharset);
        }
    }


    private String decrypt(byte[] decrypt, byte[] key, String charset) throws UnsupportedEncodingException {
        int[] pdwRoundKey = new int[KEY_SIZE];
        SEED256.SeedRoundKey(pdwRoundKey, key);
        // Only whole 16-byte blocks are decrypted. Any trailing bytes stay as they were before
        // padding removal.
        int blockCount = decrypt.length / TEXT_SIZE;

        for (int i = 0; i < blockCount; i++) {
            byte[] sBuffer = new byte[TEXT_SIZE];
            byte[] tBuffer = new byte[TEXT_SIZE];
            System.arraycopy(decrypt, i * TEXT_SIZE, sBuffer, 0, TEXT_SIZE);

            SEED256.SeedDecrypt(sBuffer, pdwRoundKey, tBuffer);

            // Each plaintext block overwrites its own ciphertext block in place.
            System.arraycopy(tBuffer, 0, decrypt, i * TEXT_SIZE, tBuffer.length);
        }

        if (charset == null)
            return new String(BlockPadding.getInstance().removePadding(decrypt, TEXT_SIZE));
        else
            return new String(BlockPadding.getInstance().removePadding(decrypt, TEXT_SIZE), charset);
    }


    private String decrypt(String encMsg, byte[] key, String charset, boolean isHash) throws InvalidKeyException, UnsupportedEncodingException {
        // The key is replaced by its Base64 text bytes. A 35-byte key becomes 48 characters,
        // because Base64 writes 4 characters for every 3 bytes, rounded up.
        key = Base64.encodeBase64(key);
        // The check runs after encoding, so the raw key needs at least 22 bytes: 22 bytes encode
        // to 32 characters, 21 bytes to only 28.
        if (key.length < 32)
            throw new InvalidKeyException("Decrypt Key size Error [" + new String(key) + "]");

        // A null or empty message returns null rather than an empty string.
        if (StringUtil.isEmpty(encMsg)) {
            return null;
        }

        if (isHash) {
            // A single character cannot form a hex pair, so it is returned unchanged.
            if (encMsg.length() == 1) {
                return encMsg;
            }
            // hex string: two characters per byte
            byte[] hashArray = new byte[encMsg.length() / 2];
            int count = 0;
            for (int i = 0; i < hashArray.length * 2; i += 2) {
                // A pair such as "ff" goes through Long.decode("0xff") = 255 and is narrowed to
                // byte -1. An odd last character is ignored, because the loop reads only length/2
                // pairs.
                hashArray[count] = (byte) Integer.parseInt(String.valueOf(Long.decode("0x" + encMsg.substring(i, i + 2))));
                count++;
            }
            return decrypt(hashArray, key, charset);
        } else {
            byte[] decodeEncMsg = Base64.decodeBase64(encMsg);
            return decrypt(decodeEncMsg, key,  charset);
        }
    }

    /**
     * Always uses Base64 mode, with the key and charset chosen when the object was built.
     */
    public String decryptData(String encMsg) throws InvalidKeyException, UnsupportedEncodingException {
        return decrypt(encMsg,fileKey,fileCharset,false);
    }


    public static void main(String[] args) {
        MegawareSeed ms = null;
        try {
            // The default constructor leaves the built-in key and a null charset in place.
            ms = new MegawareSeed();

            String encMsg = "3O3yIQhJDTmvRLeAlKQh6u8TJlGVfHVW6IY04M0ums961Q6fwnsxa1beCVeye3BWRC0GDAsBuD1R4m6aWd7S/BXOYSKkSqS9WxZIJv+mPbpAXInURtmscgvo76hHbIwy13hnrof/iVZwc2/ChgBpvwcUpsUusKkgygxh6V1vPmAG2CvthPnUbydoVfFCKxX/u7HDmNo6eO21ClYbs9ygXxctl3Ncv5ItlJZu0x5e+ruCP8ZS6RAHTcZLpb6AjFa9wvnBKfkzdXyHYbaTDyfNcGYR0dCDH851iLoTz4EF8+h1rYH1K3Pria+ow8OOgi5zh6BL+CWJSp5S/iFAEBAgusJYgJGTqOAH+IxjJCg9VEH4imWujL7huYlVZcQxNsLo0OMxBPr3gWbF+TQoG0/fD5u7GRupbozWNWlWDqMSH75ecf0/VoVoRtdUYJ0Xxry2Xxy/BWxiwo/JtsbwfNTvFrw3PNVtgn6QzJA3T7YEa7YFXiZnAKKkaqcxcF9Gk832cDIpQ6r4VttIoHoPHvYbkmMl75zN3na46YBQAeEdi1LcahDWR0LcO3iZX/+UTro4e1hB+fq/iuzVISgak1QF6oqxnqIDixFr+VsDia3D5h3EJwmCWdluY/BfVabKHKH32WEmnYEIRysImROE1uPAVocBv7aS8hzwi2uoq4ZyO59DXGi28lrmkrHX9OIjVBKiFjiFeiUW9wNq6U2unNpfd8qZLiUj5Qo8i3J+m49J+92xWeiNza4NWWgtKrLh2q9tnJ4HGzswgEqh4t1vZiJN4LmYtPX0j/wNtu70cFywy/8=";
            System.out.println("## encMsg : "+encMsg);

            String decryptStr = ms.decryptData(encMsg);
            System.out.println("## decrypt : "+decryptStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
