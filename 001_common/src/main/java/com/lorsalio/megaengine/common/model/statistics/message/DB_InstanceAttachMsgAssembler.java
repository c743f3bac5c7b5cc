/*
 * Builds DB_InstanceAttachMsg instances of a caller-chosen subclass by reflection. The
 * MonitorEventMsg overload takes id and type from the message, stamps the current time, and
 * encrypts the payload with StreamEnc when the isAttachEncrypt setting is true (default false). It
 * then delegates to the field-by-field create, while createPk fills only the id.
 */
package com.lorsalio.megaengine.common.model.statistics.message;

import com.lorsalio.megaengine.common.monitor.MonitorEventMsg;
import com.lorsalio.megaengine.util.cipher.rc4.StreamEnc;
import com.lorsalio.megaengine.util.constant.MegawareConstant;

import java.sql.Timestamp;

import org.hibernate.Session;

public class DB_InstanceAttachMsgAssembler {
    
    public static DB_InstanceAttachMsg create(Class<? extends DB_InstanceAttachMsg> messageClass, String id,
            long createdDate, long msgLen, char type, String content)
            throws Exception {
        
        // newInstance needs an accessible no-argument constructor on the subclass; any reflection
        // failure propagates through throws Exception.
        DB_InstanceAttachMsg vo = messageClass.newInstance();
        
        vo.setId(id);
        vo.setCreatedDate(new Timestamp(createdDate));
        vo.setMsgLen(msgLen);
        vo.setType(type);
        vo.setContent(content);
        
        return vo;
    }

    public static DB_InstanceAttachMsg createPk(Class<? extends DB_InstanceAttachMsg> messageClass, String id)
            throws Exception {
    
        DB_InstanceAttachMsg vo = messageClass.newInstance();
        vo.setId(id);
        
        return vo;
    }

    public static DB_InstanceAttachMsg create(Class<? extends DB_InstanceAttachMsg> messageClass, MonitorEventMsg monitorEventMsg, Session session)
            throws Exception {
        
        String id = monitorEventMsg.getId();
        long createdDate = System.currentTimeMillis();
        // msgLen is the length of the unencrypted message bytes, and 0 when there is no message.
        long msgLen = monitorEventMsg.getMessage() == null ? 0 : monitorEventMsg.getMessage().length;
        char type = monitorEventMsg.getType();
        byte[] attachMsg = null;
        if (monitorEventMsg.getMessage() != null) { 
            if (MegawareConstant.getBooleanValue("isAttachEncrypt", false)) {
                attachMsg = StreamEnc.encrypt(monitorEventMsg.getMessage());
            } else {
                attachMsg = monitorEventMsg.getMessage();
            }
        }
        
        // The bytes become a String through the platform default charset; a null message yields
        // null content.
        return create(messageClass, id, createdDate, msgLen, type, attachMsg == null ? null : new String(attachMsg));
    }
}
