/*
 * Stores attachment metadata as string attributes on an AbstractBase element whose name the caller
 * chooses; the typed setters turn values into text and the numeric getters parse it back.
 */
package com.lorsalio.megaengine.common.model.message;

import com.lorsalio.megaengine.common.model.AbstractBase;

public class AttachMessage extends AbstractBase {
    private static final long serialVersionUID = 5250556463196936592L;

    public AttachMessage(String localName) {
        super(localName);
    }

    public void setId(String id) {
        setAttribute("id", id);
    }

    public String getId() {
        return getAttribute("id");
    }

    /**
     * The char is stored as a one-character string, so getType returns text rather than a char.
     */
    public void setType(char type) {
        setAttribute("type", String.valueOf(type));
    }

    public String getType() {
        return getAttribute("type");
    }

    public void setLength(long length) {
        setAttribute("length", String.valueOf(length));
    }

    /**
     * Long.parseLong throws NumberFormatException when the text is null or not a decimal long, and
     * getCreatedDate behaves the same way.
     */
    public long getLength() {
        return Long.parseLong(getAttribute("length"));
    }

    public void setCreatedDate(long createdDate) {
        setAttribute("createdDate", String.valueOf(createdDate));
    }

    public long getCreatedDate() {
        return Long.parseLong(getAttribute("createdDate"));
    }
}
