/*
 * Exchanges a fixed 53-byte frame. The poll starts with ACKS, and the reply is the same frame with
 * its first four bytes changed to ACKR. No key is carried, so extrackKey and getHeartBeatMsgKey
 * both return null.
 */
package com.lorsalio.megaengine.common.tcp.heartbeat;

public class KSD3HeartBeatImpl extends AbstractHeartBeat {

    public static final byte[] heartbeat =
        "ACKS0000000000000000000000000000000000000000000000000".getBytes();
    public static final byte[] ACKR =
            "ACKR".getBytes();
	
	final static int HEARTBEAT_MSG_LENGTH = 53;

	@Override
	public byte[] makeHeartBeatHeaderMessage() {
		// Returns the static array itself, so a caller writing to it alters later polls.
		return heartbeat;
	}

	@Override
	public String makeHeartBeatBodyMessage() {
		return "";
	}

	@Override
	public int getHeartBeatLength() {
		return HEARTBEAT_MSG_LENGTH;
	}

	@Override
	public boolean isRequestHeartBeat(byte[] reqOrgMessage) {

	    // Length must be exactly 53, so a longer frame that starts with ACKS is not a request.
	    if(reqOrgMessage.length != HEARTBEAT_MSG_LENGTH ) {
            return false;
        }

        String isRequest = new String(reqOrgMessage, 0, 4);
        if(isRequest.equals("ACKS")) return true;
        else return false;
	}


	@Override
	public boolean isResponsetHeartBeat(byte[] resOrgMessage) {
		return true;
	}


	@Override
	public String extrackKey(byte[] reqOrgMessage) {
		return null;
	}

	@Override
	public byte[] makeResMessage(byte[] reqOrgMessage) {

	    // Rewrites the caller's array in place, and only at exactly 53 bytes, the same rule
	    // isRequestHeartBeat applies.
	    if(reqOrgMessage.length == HEARTBEAT_MSG_LENGTH ) {
		    System.arraycopy(ACKR, 0, reqOrgMessage, 0, 4);
		}
		return reqOrgMessage;
	}

	@Override
	public String getHeartBeatMsgKey( ) {
		return null;
	}


}
