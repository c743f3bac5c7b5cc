/*
 * Represents one monitoring record as an XML event element named monitorEvent, and keeps every
 * field as the text of a named child element, so getters read strings back and parse them. Type,
 * status and sub type are short char codes taken from the constants below. Dates and length are
 * stored as decimal text and read back as 0 when they are absent or unparsable. An optional
 * MonitorEventMsg child carries the message body, and serialize with isIncludeAttachment false
 * writes the event without it. clone rebuilds a fresh event field by field instead of copying the
 * element tree.
 */
package com.lorsalio.megaengine.common.monitor;

import com.lorsalio.megaengine.util.string.StringUtil;
import com.mobicware.core.Mobicware;
import com.mobicware.process.event.AbstractEvent;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import javax.xml.stream.XMLStreamException;

public class MonitorEvent extends AbstractEvent implements Cloneable {

	private static final long serialVersionUID = 5842417375013118945L;

	/* monitor type */
	public static final char TYPE_SERVICE = 's';

	/**
	 * Type codes are stored as one-character child text and read back through getType's first
	 * character.
	 */
	public static final char TYPE_INVOKE = 'i';

	public static final char TYPE_RESOURCE = 'r';

	public static final char TYPE_TOPOLOGY = 't';

	/* monitor sub type */
	public static final char[] SUB_TYPE_MEDIATE = { 'm', 'e' };

	/**
	 * Sub type codes are two-char arrays written as a two-letter string and matched by content
	 * with Arrays.equals, as in MonitorEventUtil.getSubtypeName.
	 */
	public static final char[] SUB_TYPE_ORCHESTRATE = { 'o', 'r' };

	public static final char[] SUB_TYPE_ROUTING = { 'r', 'o' };

	public static final char[] SUB_TYPE_TRANSFORMATON = { 't', 'r' };

	public static final char[] SUB_TYPE_MONITOR = { 'm', 'o' };
	
	public static final char[] SUB_TYPE_REGISTRY = { 'r', 'e' };

	public static final char[] SUB_TYPE_WS = { 'w', 's' };

	public static final char[] SUB_TYPE_HTTP = { 'h', 't' };

	public static final char[] SUB_TYPE_DATABASE = { 'd', 'b' };

	public static final char[] SUB_TYPE_TCP = { 't', 'c' };

	public static final char[] SUB_TYPE_FILE = { 'f', 'i' };

	public static final char[] SUB_TYPE_SHELL = { 's', 'h' };
	
	public static final char[] SUB_TYPE_FTP = { 'f', 't' };

	public static final char[] SUB_TYPE_JAVA = { 'j', 'a' };

	public static final char[] SUB_TYPE_LDAP = { 'l', 'd' };
	
	public static final char[] SUB_TYPE_SAP = { 's', 'a' };
	
	public static final char[] SUB_TYPE_TMAX = { 't', 'w' };
	
	public static final char[] SUB_TYPE_BATCH = { 'b', 'a' };
	
	public static final char[] SUB_TYPE_CPU = { 'c', 'p' };

	public static final char[] SUB_TYPE_MEMORY = { 'm', 'e' };

	public static final char[] SUB_TYPE_HDD = { 'd', 'i' };

	public static final char[] SUB_TYPE_DATABASECONNECTION = { 'd', 'd' };

	public static final char[] SUB_TYPE_THREAD = { 't', 'h' };

	public static final char[] SUB_TYPE_NETWORK = { 'n', 'e' };

	public static final char[] SUB_TYPE_OTHER = { 'o', 'o' };

	public static final char[] SUB_TYPE_TPS = { 't', 'p' };

	public static final char[] SUB_TYPE_GC_COUNT = { 'g', 'c' };
	
	public static final char[] SUB_TYPE_GC_TIME = { 'g', 't' };
	
	public static final char[] SUB_TYPE_UNIX_FILEOPEN = { 'u', 'f' };
	
	
	/* monitor status */
	public static final char STATUS_START = 's';

	/**
	 * Status codes, like type codes, are stored as one-character text and read back by getStatus.
	 */
	public static final char STATUS_END = 'e';

	public static final char STATUS_FAIL = 'f';

	public static final char STATUS_DENY = 'd';

	public static final char STATUS_OTHER = 'o';

	public static final String ENDPOINT_PATH_ANONYMOUS = "/anonymous";

	/**
	 * Kept as a plain Java field rather than a child element, and clone does not copy it, so a
	 * clone always starts with false.
	 */
	private boolean isOldEvent = false;
	
	
	
	/**
	 * The "type" attribute set here is separate from the "type" child element that getType and
	 * setType use. A new event therefore has no type code, and getType throws until setType is
	 * called.
	 */
	public MonitorEvent() {
		super("monitorEvent");
		this.setNamespaceURI(Mobicware.getNamespaceURI());
		this.setAttribute("type", "monitor");
		this.setListenerName("EventDelegate");  
	}

	public String getGpid() {
		return this.getChildText("gpid");
	}

	public void setGpid(String gpid) {
		// When StringUtil.isNotEmpty rejects the value, nothing is written, so an earlier gpid
		// stays in place.
		if (StringUtil.isNotEmpty(gpid)) {
			// Values longer than 50 chars after trimming are cut to 47 chars plus "...", exactly
			// 50 in total; for example, a 60-char id keeps its first 47 chars. The cut is taken
			// from the untrimmed string.
			if (gpid.trim().length() > 50)
				gpid = gpid.substring(0, 47) + "...";
			this.setChildText("gpid", gpid);
		}
	}
	
	public String getEndpointPath() {
		return this.getChildText("endpointPath");
	}

	public void setEndpointPath(String endpointPath) {
		this.setChildText("endpointPath", endpointPath);
	}

	public String getNode() {
		return this.getChildText("node");
	}

	public void setNode(String node) {
		this.setChildText("node", node);
	}

	public String getServiceGroup() {
		return this.getChildText("serviceGroup");
	}

	public void setServiceGroup(String serviceGroup) {
		this.setChildText("serviceGroup", serviceGroup);
	}

	/**
	 * Returns the first char of the trimmed type text, so " s " gives 's'. A missing or blank type
	 * throws MontiorEventIllegalArgumentException instead of returning a default.
	 */
	public char getType() {
		String type = this.getChildText("type");
		if (type != null) {
			type = type.trim();
			if (type.length() > 0)
				return type.charAt(0);
		}
		throw new MontiorEventIllegalArgumentException("Type value is bad. value=" + type);
	}

	public void setType(char type) {
		this.setChildText("type", Character.toString(type));
	}

	public char[] getSubType() {
		String subType = this.getChildText("subType");
		if (subType != null)
			return subType.toCharArray();
		return null;
	}

	/**
	 * The array is turned into a String, so callers must pass a non-null array. getSubType hands
	 * the stored text back as a new char array, or null if it was never set.
	 */
	public void setSubType(char[] subType) {
		this.setChildText("subType", new String(subType));
	}

	public String getId() {
		return this.getChildText("id");
	}

	public void setId(String id) {
		this.setChildText("id", id);
	}

	/**
	 * Like getType, this throws when the status is missing or blank; clone catches that so an
	 * event without a status can still be copied.
	 */
	public char getStatus() {
		String status = this.getChildText("status");
		if (status != null) {
			status = status.trim();
			if (status.length() > 0)
				return status.charAt(0);
		}
		throw new MontiorEventIllegalArgumentException("Status value is bad. value=" + status);
	}

	public void setStatus(char status) {
		this.setChildText("status", Character.toString(status));
	}

	public String getInMessage() {
		return this.getChildText("inMessage");
	}

	public String getOutMessage() {
		return this.getChildText("outMessage");
	}

	public void setInMessage(String message) {
		this.setChildText("inMessage", message);
	}

	public void setOutMessage(String message) {
		this.setChildText("outMessage", message);
	}

	/**
	 * parseLong also fails on a missing child, so an unset date and a non-numeric date both read
	 * back as 0 instead of throwing.
	 */
	public long getStartedDate() {
		try {
			return Long.parseLong(getChildText("startedDate"));
		} catch (Exception e) {
			return 0;
		}
	}

	public void setStartedDate(long date) {
		this.setChildText("startedDate", Long.toString(date));
	}

	public long getEndedDate() {
		try {
			return Long.parseLong(getChildText("endedDate"));
		} catch (Exception e) {
			return 0;
		}
	}

	public void setEndedDate(long date) {
		this.setChildText("endedDate", Long.toString(date));
	}

	/**
	 * Uses the same fallback of 0 as the two date getters.
	 */
	public long getLength() {
		try {
			return Long.parseLong(getChildText("length"));
		} catch (Exception e) {
			return 0;
		}
	}

	public void setLength(long length) {
		this.setChildText("length", Long.toString(length));
	}

	public String getRelated() {
		return this.getChildText("related");
	}

	public void setRelated(String related) {
		this.setChildText("related", related);
	}

	public String getRemote() {
		return this.getChildText("remote");
	}

	public void setRemote(String remote) {
		this.setChildText("remote", remote);
	}

	public String getService() {
		return this.getChildText("service");
	}

	public void setService(String service) {
		this.setChildText("service", service);
	}

	public String getEndpoint() {
		return this.getChildText("endpoint");
	}

	public void setEndpoint(String endpoint) {
		this.setChildText("endpoint", endpoint);
	}

	public MonitorEventMsg getPayload() {
		return (MonitorEventMsg) this.getChildElementExtensible("monitorEventMsg");
	}

	/**
	 * A null payload is ignored, which lets serialize put back a payload that never existed
	 * without an extra check.
	 */
	public void setPayload(MonitorEventMsg payload) {
		if (payload != null)
			this.addChildElementExtensible(payload);
	}

	/**
	 * Detaches the current payload and returns its id, or null when there is none, so the caller
	 * can tell which message was dropped.
	 */
	public String removePayload() {
		String oldUUID = null;
		MonitorEventMsg payloadEE = (MonitorEventMsg) this.getChildElementExtensible("monitorEventMsg");
		if (payloadEE != null) {
			oldUUID = payloadEE.getId();
			this.removeChildElementExtensible(payloadEE);
		}
		return oldUUID;
	}

	/**
	 * Boolean.parseBoolean does not throw. Only the text "true", in any letter case, gives true;
	 * anything else, including a missing child, gives false.
	 */
	public boolean isAttachementUpdate() {
		String s = this.getChildText("attachementUpdate");
		if (s != null && s.length() != 0) {
			try {
				return Boolean.parseBoolean(s);
			} catch (Exception ex) {
				;
			}
		}
		return false;
	}

	public void setAttachementUpdate(boolean isAttachementUpdate) {
		this.setChildText("attachementUpdate", Boolean.toString(isAttachementUpdate));
	}	
	
	public boolean isOldEvent() {
		return isOldEvent;
	}

	public void setOldEvent(boolean isOldEvent) {
		this.isOldEvent = isOldEvent;
	}

	/**
	 * Serializes into memory and decodes the bytes with the platform default charset.
	 */
	public static String toXml(MonitorEvent monitorEvent) throws XMLStreamException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		monitorEvent.serialize(baos);
		return new String(baos.toByteArray());
	}

	/**
	 * Copies the post attribute and the fields through the setters, so the copy gets its own
	 * element tree. getType throws when the source has no type, and setSubType fails when it has
	 * no sub type, so both must be set before cloning. length, attachementUpdate and isOldEvent
	 * keep their defaults.
	 */
	public MonitorEvent clone() throws CloneNotSupportedException {
		MonitorEvent cloneEvent = new MonitorEvent();
		cloneEvent.setAttribute("post", getAttribute("post"));
		cloneEvent.setGpid(getGpid());
		cloneEvent.setId(getId());
		cloneEvent.setNode(getNode());
		cloneEvent.setServiceGroup(getServiceGroup());
		cloneEvent.setType(getType());
		cloneEvent.setSubType(getSubType());
		try {
			cloneEvent.setStatus(getStatus());
		} catch (Exception e) {
		}
		cloneEvent.setService(getService());
		cloneEvent.setRemote(getRemote());
		cloneEvent.setEndpoint(getEndpoint());
		cloneEvent.setRelated(getRelated());
		cloneEvent.setInMessage(getInMessage());
		cloneEvent.setOutMessage(getOutMessage());
		cloneEvent.setStartedDate(getStartedDate());
		cloneEvent.setEndedDate(getEndedDate());

		// The payload is cloned rather than shared, so changes to the copy's message do not reach
		// the original element.
		MonitorEventMsg payload = getPayload();
		if (payload != null)
			cloneEvent.setPayload(payload.clone());
		cloneEvent.setEndpointPath(getEndpointPath());
		return cloneEvent;
	}

	public String getListenerName() {
		return this.getAttribute("listenerName");
	}

	public void setListenerName(String listenerName) {
		this.setAttribute("listenerName", listenerName);
	}

	/**
	 * Exposes child text through the base class's name-based accessor.
	 */
	@Override
	public String getChildTextValue(String name) {
		return this.getChildText(name);
	}
	
	/**
	 * With isIncludeAttachment false, the payload is detached, the event is written, and the
	 * payload is reattached in finally, so it comes back even if writing throws. The lock on this
	 * stops two such calls on one event from detaching and reattaching at the same time.
	 */
	public void serialize(OutputStream outputStream, boolean isIncludeAttachment) throws XMLStreamException {
		if(isIncludeAttachment)
			this.serialize(outputStream);
		else {
			synchronized(this) {
				MonitorEventMsg monitorEventMsg = this.getPayload();
				if(monitorEventMsg != null)
					this.removeChildElementExtensible(monitorEventMsg);
				try {
					this.serialize(outputStream);
				} finally {
					// Reattaching goes through setPayload, which ignores null, so an event that
					// had no payload still has none afterwards.
					this.setPayload(monitorEventMsg);
				}
			}
		}
		
	}

}
