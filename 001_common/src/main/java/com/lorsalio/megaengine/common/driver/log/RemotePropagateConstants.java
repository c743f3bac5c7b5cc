/*
 * Holds the shared names for the remote-propagate send types, as numeric codes, as string names
 * and as the five-byte tags that EventGatherIoHandler matches in the frame after the header and
 * uuid.
 */
package com.lorsalio.megaengine.common.driver.log;

public interface RemotePropagateConstants
{
    public static final int PLAIN_TYPE_CD = 0;
    public static final int BASE64_TYPE_CD = 1;
    public static final int COMPRESS_TYPE_CD = 2;
    public static final int ENCRYPT_TYPE_CD = 3;
    public static final int OBJECT_TYPE_CD = 4;
    
    public static final String PLAIN = "plain";
    public static final String BASE64 = "base64";
    public static final String COMPRESS = "compress";
    public static final String ENCRYPT  = "encrypt";
    public static final String MONITOR_OBJECT  = "object";

    /**
     * Each tag is five bytes, which is the fixed width the handler slices.
     */
    public static final byte[] PLAIN_TYPE = "{pln}".getBytes();
    public static final byte[] BASE64_TYPE = "{b64}".getBytes();
    public static final byte[] COMPRESS_TYPE = "{zip}".getBytes();
    public static final byte[] ENCRYPT_TYPE = "{enc}".getBytes();
    public static final byte[] OBJECT_TYPE = "{obj}".getBytes();
    /**
     * When present, this tag follows the send-type tag and marks a screen-only event.
     */
    public static final byte[] MONITOR_EVT_TYPE = "{met}".getBytes();
}
