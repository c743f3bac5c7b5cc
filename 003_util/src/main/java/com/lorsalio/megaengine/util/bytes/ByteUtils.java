/*
 * Static helpers for raw byte-array messages: finding a byte pattern, splicing bytes in, prefixing
 * a decimal length header, cutting sub-ranges, stripping trailing spaces or zero bytes, turning
 * zero bytes into spaces, and Java object serialization to and from bytes. The methods hold no
 * state; trim and trimNULL cut through subArray, and the two length-header methods build their
 * header text with StringUtil.fillZero before prepending it. When nothing needs changing,
 * addByteLength, subArray, trim and trimNULL return the array they were given rather than a copy.
 */
package com.lorsalio.megaengine.util.bytes;

import com.lorsalio.megaengine.util.string.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;

public class ByteUtils {
    /**
     * Returns the first index at or after fromIndex where the whole pattern occurs, or -1. Only
     * start positions up to source length minus pattern length are tried, so the inner comparison
     * never reads past the source. Example: source 'abcabd', pattern 'abd', fromIndex 0: at i=0
     * the 'a' matches but 'c' differs from 'd', so the scan moves on and returns 3.
     */
    public static int searchBytes(byte[] sourceMessage, byte[] searchPattern, int fromIndex) {
		boolean findResult = false;
		int i = 0;
		for (i = fromIndex; i <= (sourceMessage.length - searchPattern.length); i++) {
			if (sourceMessage[i] == searchPattern[0]) {
				findResult = true;
				for (int j = 0; j < searchPattern.length; j++) {
					if (sourceMessage[i + j] != searchPattern[j]) {
						findResult = false;
					}
				}
			}

			if (findResult) {
				break;
			}
		}

		if (!findResult) {
			return -1;
		} else {
			return i;
		}
    }

    /**
     * Returns a new array with insertMessage placed before insertIndex; ArrayUtils.subarray clamps
     * its indices, so an index past the end appends and a negative one prepends. Example: {1,2,3}
     * with {9} at 1 gives {1,9,2,3}.
     */
    public static byte[] insert(byte[] orginMessage, byte[] insertMessage, int insertIndex) {
		byte[] preMessage = ArrayUtils.subarray(orginMessage, 0, insertIndex);
		byte[] postMessage = ArrayUtils.subarray(orginMessage, insertIndex, orginMessage.length);

		byte[] convMessage = ArrayUtils.addAll(preMessage, insertMessage);
		convMessage = ArrayUtils.addAll(convMessage, postMessage);

		return convMessage;
    }

    public static byte[] addByteLength(byte[] reqByte, int dataLenOffset, int dataLenLength, boolean isIncludeDataLength) {
        // Prepends a zero-padded decimal length field of dataLenLength digits
		if (dataLenLength < 1) {
			return reqByte;
		}

		int tcpLen = reqByte.length;
		// With isIncludeDataLength the count also covers the header itself: a 10-byte body with a
		// 4-digit field gives 14, without the flag 10.
		if (isIncludeDataLength) {
			tcpLen += dataLenLength;
		}

		String strTcpLen = StringUtil.fillZero(String.valueOf(tcpLen), dataLenLength);
		reqByte = ArrayUtils.addAll(strTcpLen.getBytes(), reqByte);

		return reqByte;
    }

    public static byte[] addByteLength(byte[] msgKeyId, byte[] reqByte, int dataLenOffset, int dataLenLength, boolean isIncludeDataLength) {
        // Prepends the zero-padded length field followed by the message key id
		if (dataLenLength < 1) {
			return reqByte;
		}

		// Here the count spans key id and body: a 3-byte key, a 10-byte body and a 4-digit field
		// with isIncludeDataLength give 17.
		int tcpLen = msgKeyId.length + reqByte.length;
		if (isIncludeDataLength) {
			tcpLen += dataLenLength;
		}

		String strTcpLen = StringUtil.fillZero(String.valueOf(tcpLen), dataLenLength);
		byte[] lenAndKeyId = ArrayUtils.addAll(strTcpLen.getBytes(), msgKeyId);
		reqByte = ArrayUtils.addAll(lenAndKeyId, reqByte);

		return reqByte;
    }

    public static byte[] subArray(byte[] message, int fromIndex) {
		return subArray(message, fromIndex, message.length);
    }

    public static byte[] subArray(byte[] message, int fromIndex, int endIndex) {
    	// Null, or a start beyond the end, returns the input itself. Otherwise exactly endIndex
    	// minus fromIndex bytes are copied, so a fromIndex equal to the length yields an empty
    	// array, and an end before the start or past the length throws.
    	if (message == null || message.length < fromIndex) {
    		return message;
    	}

        byte[] result = new byte[endIndex - fromIndex];
        System.arraycopy(message, fromIndex, result, 0, result.length);
        return result;
    }

    public static byte[] trim(byte[] message) {
    	if (message == null) {
    		return message;
    	}

    	// Walks back over trailing 0x20 bytes only; leading spaces stay. Example: 'ab  ' stops at
    	// index 1 and returns 'ab'; an all-space array ends at -1 and returns an empty array.
    	int lastIndex = message.length -1;
    	for (; lastIndex >= 0; lastIndex--) {
    		if (message[lastIndex] != ' ') { // Space
    			break;
    		}
    	}

    	if (lastIndex == message.length - 1) {
    		return message;
    	}

    	return subArray(message,  0, lastIndex + 1);
    }

    public static byte[] trimNULL(byte[] message) {
    	if (message == null) {
    		return message;
    	}

    	// Same backward scan as trim, but for trailing 0x00 bytes.
    	int lastIndex = message.length -1;
    	for (; lastIndex >= 0; lastIndex--) {
    		if (message[lastIndex] != 0) { // 0x00
    			break;
    		}
    	}

    	if (lastIndex == message.length - 1) {
    		return message;
    	}

    	return subArray(message,  0, lastIndex + 1);
    }

    public static byte[] serializeObject(Object obj) throws IOException {
        ByteArrayOutputStream bos = null;
        ObjectOutput out = null;

        try {
            bos = new ByteArrayOutputStream();
            out = new ObjectOutputStream(bos);
            out.writeObject(obj);
            // Closing the ObjectOutputStream here pushes its buffered data into bos before
            // toByteArray reads it; the second close in the finally block then has no further
            // effect.
            out.close();

            return bos.toByteArray();
        } finally {
            try {
                if (out != null) out.close();
            } catch (IOException ex) {
                // ignore
            }

            try {
            	bos.close();
            } catch (IOException ex) {
                // ignore
            }
        }
    }

    public static Object deserializeObject(byte[] data) throws IOException, ClassNotFoundException {
        ByteArrayInputStream bis = null;
        ObjectInput in = null;
        try {
            bis = new ByteArrayInputStream(data);
            in = new ObjectInputStream(bis);

            return in.readObject();
        } finally {
            try {
            	bis.close();
            } catch (IOException ex) {
                // ignore
            }

            try {
                if (in != null) {
                	in.close();
                }
            } catch (IOException ex) {
                // ignore
            }
        }
    }

    /**
     * Returns a copy of the same length with each 0x00 byte replaced by a space; all other bytes
     * pass through unchanged.
     */
    public static byte[] changeNull2Space(byte[] resMsg) {
        ByteArrayOutputStream bos = null;
        try {
            bos = new ByteArrayOutputStream();
            for (int i=0; i < resMsg.length; i++) {
                if (resMsg[i] == 0) {   // Null
                    bos.write((int)' ');
                } else {
                    bos.write(resMsg[i]);
                }
            }
            return bos.toByteArray();
        } finally {
            IOUtils.closeQuietly(bos);
        }
    }

}
