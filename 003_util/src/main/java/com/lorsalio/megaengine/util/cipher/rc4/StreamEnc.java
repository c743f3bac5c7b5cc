/*
 * Implements RC4 with a fixed key. The key schedule runs once in the static initializer and fills
 * the shared array S. Every encrypt or decrypt call copies S and makes its keystream from the
 * copy, so each message starts at the same keystream position. Encryption XORs the bytes with the
 * keystream and Base64-encodes the result. Decryption Base64-decodes, masks each value to 0..255
 * and applies the same XOR, because XOR with the same keystream undoes itself. main runs a file
 * round trip through a thread pool.
 */
package com.lorsalio.megaengine.util.cipher.rc4;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;

// RC4 
public class StreamEnc {
    /**
     * Key-scheduled permutation of 0..255. Only init writes it, and transform works on a private
     * copy.
     */
    private static final int[] S = new int[256];
    static {
        init();
    }
    private static void init() {
        byte[] key = "megaware_smart_integration".getBytes();
        int keylen = key.length;
        // (1) initialize state vector S with identity permutation
        for (int i = 0; i < 256; i++)            
            S[i] = i;
        // (2) permute the identity state with the byte-key
        int j = 0;
        for (int i = 0; i < 256; i++) {
            // RC4 key scheduling. i % keylen repeats the key cyclically. This code relies on every
            // key byte being non-negative, as it is for this ASCII key, so that j stays in 0..255.
            j = (j + S[i] + key[i % keylen]) % 256;
            int temp = S[i];
            S[i] = S[j];
            S[j] = temp;
        }
    }
    public static String encrypt(String message) {
        // UTF-8 is always supported by the JVM, so the empty fallback array is not reached in
        // practice.
        byte[] plaintext = new byte[0];
        try {
             plaintext = message.getBytes("UTF-8");    
        } catch (UnsupportedEncodingException e) {}
        byte[] ciphertext = toBytes(transform(toInts(plaintext)));
        return Base64.encodeBase64String(ciphertext);
    }
    /**
     * Null input returns null. The result is Base64 encoded as bytes, not raw ciphertext.
     */
    public static byte[] encrypt(byte[] message) {
        if(message == null ) return null;
        byte[] ciphertext = toBytes(transform(toInts(message)));
        return Base64.encodeBase64(ciphertext);
    }
    /**
     * @param input
     * @return result of RC4 keystream being xored with against input
     */
    private static int[] transform(int[] input) {
        // Each call copies S and starts i and j at 0. Decryption therefore recreates the
        // encryption keystream without any shared state.
        int[] output = new int[input.length];        
        int[] S = new int[StreamEnc.S.length];
        System.arraycopy(StreamEnc.S, 0, S, 0, S.length);
                    
        int i = 0, j = 0;
        for (int counter = 0; counter < input.length; counter++) {
            // + binds tighter than &, so this is (i + 1) & 0xff, which wraps 255 to 0. j and t are
            // parsed the same way.
            i = i + 1 & 0xff;
            j = j + S[i] & 0xff; 
            // Three XORs swap S[i] and S[j] without a temporary variable.
            S[i] ^= S[j];
            S[j] ^= S[i];
            S[i] ^= S[j];            
            int t = S[i] + S[j] & 0xff;
            int k = S[t];
            // toInts sign-extends the plaintext bytes, so byte 0xE2 arrives as -30. toBytes keeps
            // only the low 8 bits, so each output byte is still correct.
            output[counter] = input[counter] ^ k; 
        }
        return output;
    }                
    /**
     * Widens each signed byte to an int in -128..127.
     */
    private static int[] toInts(byte[] bytes) {
        int[] output = new int[bytes.length];
        for (int i = 0; i < bytes.length; i++)
            output[i] = bytes[i];                    
        return output;
    }
    /**
     * The cast keeps only the low 8 bits of each int.
     */
    private static byte[] toBytes(int[] ints) {
        byte[] output = new byte[ints.length];
        for (int i = 0; i < ints.length; i++)
            output[i] = (byte) ints[i];                    
        return output;
    }
    public static String decrypt(String ciphertext,Charset charSet) {
        int[] cipherints = toInts(Base64.decodeBase64(ciphertext));
        for (int i = 0; i < cipherints.length; i++) {
            // Masking maps the signed values back to 0..255, for example -30 to 226.
            cipherints[i] = cipherints[i] & 0xFF;
        }
        byte[] plaintext = toBytes(transform(cipherints));
        // The charset should be UTF-8 to get back text encrypted by encrypt(String).
        return new String(plaintext,charSet);
    }

    /**
     * Same decoding and XOR steps as the charset form, but it returns the plaintext bytes without
     * decoding them into text.
     */
    public static byte[] decrypt(String ciphertext) {
        int[] cipherints = toInts(Base64.decodeBase64(ciphertext));
        for (int i = 0; i < cipherints.length; i++) {
            cipherints[i] = cipherints[i] & 0xFF;
        }
        return toBytes(transform(cipherints));
    }



    public static void main(String[] args) {
        StreamEnc se = new StreamEnc();
        se.test();
    }

    private void test(){

        // Each task's get() blocks right away, so the submitted tasks run one after another. The
        // loop bound sets how many tasks run.
        ExecutorService service = Executors.newFixedThreadPool(30);
        for (int i = 0; i < 1; i++) {
            try {
                Future<Boolean> result = service.submit(new Rc4Thread());
                System.out.println("Result :" + result.get());
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
        try {
            // shutdown has not been called yet, so this waits the full 5 seconds before the pool
            // is shut down below.
            service.awaitTermination(5, TimeUnit.SECONDS);
            if(!service.isShutdown()){
                service.shutdown();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Round-trip check: reads a file, encrypts and decrypts it, and returns whether the text came
     * back unchanged.
     */
    public class Rc4Thread implements Callable<Boolean> {
        @Override
        public Boolean call() throws Exception {
            String rdStr = FileUtils.readFileToString(new File("/Users/exampleuser/Downloads/test_enc.xml"));
            System.out.println("===============ORGIN MSG===============");
            System.out.println(rdStr);
            System.out.println("===============ORGIN MSG===============");

            String encStr = encrypt(rdStr);
            System.out.println("===============ENC MSG===============");
            System.out.println(encStr);
            System.out.println("===============ENC MSG===============");

            String decStr = decrypt(encStr,Charset.forName("UTF-8"));
            System.out.println("===============DECRYPT MSG===============");
            System.out.println(decStr);
            System.out.println("===============DECRYPT MSG===============");

            return decStr.equals(rdStr);
        }
    }
}
