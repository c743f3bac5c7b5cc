/*
 * Builds DB_Key value objects by filling six string fields through one central create method, and
 * every other factory forwards to it with null for the fields its source lacks. The sources are a
 * bare id, a pid and id pair, or the Key, Value and Reference types, and each one maps a different
 * subset of fields.
 */
package com.lorsalio.megaengine.common.model.key;

import com.lorsalio.megaengine.common.key.Key;
import com.lorsalio.megaengine.common.key.Reference;
import com.lorsalio.megaengine.common.key.Value;

public class DB_KeyAssembler {

    /**
     * Sets every field unconditionally, so a null argument leaves that field null; refKeyId and
     * refValueId end up in keyId and valueId.
     */
    public static DB_Key create(final String type, final String id, final String pid,
        final String value,
        final String refKeyId, final String refValueId) {

        DB_Key vo = new DB_Key();

        vo.setType(type);
        vo.setId(id);
        vo.setPid(pid);
        vo.setValue(value);
        vo.setKeyId(refKeyId);
        vo.setValueId(refValueId);

        return vo;
    }

    public static DB_Key createById(final String id) {

        String type = null;
        String pid = null;
        String value = null;
        String refKeyId = null;
        String refValueId = null;

        return create(type, id, pid, value, refKeyId, refValueId);
    }

    public static DB_Key createByPidAndId(final String pid, final String id) {

        String type = null;
        String value = null;
        String refKeyId = null;
        String refValueId = null;

        return create(type, id, pid, value, refKeyId, refValueId);
    }

    /**
     * The key's name goes into the value field, while pid and both reference ids stay null.
     */
    public static DB_Key create(Key repoKey) {

        String pid = null;
        String refKeyId = null;
        String refValueId = null;

        return create(repoKey.getType(), repoKey.getId(), pid, repoKey.getName(), refKeyId, refValueId);
    }

    public static DB_Key create(Value repoValue) {

        String refKeyId = null;
        String refValueId = null;

        return create(repoValue.getType(), repoValue.getId(), repoValue.getPid(), repoValue.getValue(),
            refKeyId, refValueId);
    }

    /**
     * A reference carries no value of its own, so value is the only field left null.
     */
    public static DB_Key create(Reference repoRefValue) {

        String value = null;

        return create(repoRefValue.getType(), repoRefValue.getId(), repoRefValue.getPid(), value, repoRefValue.getKeyId(),
            repoRefValue.getValueId());
    }
}
