/*
 * Holds one activity record as child-element text and attributes of an AbstractEvent, with typed
 * accessors that turn each stored string into a long, int, char or char array. The constructor
 * fixes the event name, the "activity" type attribute and the "EventDelegate" listener, so every
 * instance is already addressed for delivery through the event delegate. The activity type
 * constants reuse the MonitorEvent sub-type arrays, so both event kinds write the same type text.
 * Cloning is refused, and toXML serializes the current element tree into a string.
 */
package com.lorsalio.megaengine.common.monitor.activity;

import com.lorsalio.megaengine.common.monitor.MonitorEvent;
import com.mobicware.process.event.AbstractEvent;
import com.mobicware.process.event.Event;

import java.io.ByteArrayOutputStream;

import javax.xml.stream.XMLStreamException;

public class ActivityEvent extends AbstractEvent {
	private static final long serialVersionUID = 6184021470330158512L;
	// ACTIVITY TYPE
	public final static char[] TYPE_MEDIATE		= MonitorEvent.SUB_TYPE_MEDIATE;
	public final static char[] TYPE_ORCHESTRATE = MonitorEvent.SUB_TYPE_ORCHESTRATE;
	public final static char[] TYPE_ROUTING		= MonitorEvent.SUB_TYPE_ROUTING;
	public final static char[] TYPE_TRANSFORMATON = MonitorEvent.SUB_TYPE_TRANSFORMATON;
	// ACTIVITY STATUS
	public final static char STATUS_SUCCESS		= 'e'; 
	public final static char STATUS_FAIL		= 'f'; 
	public final static char STATUS_DENY		= 'd';
	public final static char STATUS_OTHER		= 'o';
	public final static char STATUS_ALL			= 'a';

	/**
	 * Each new instance gets its name, type attribute and listener here, so callers only fill in
	 * the child values.
	 */
	public ActivityEvent() {
		super("activityEvent");
		setAttribute("type", "activity");
		setListenerName("EventDelegate");
	}

	/**
	 * 트랙잭션 ID
	 * 
	 * @return
	 */
	public String getId() {
		return getChildText("id");
	}

	public void setId(String id) {
		setChildText("id", id);
	}

	/**
	 * PARENT ID
	 * 
	 * @return
	 */
	
	public String getPid() {
		return getChildText("pid");
	}

	public void setPid(String pid) {
		setChildText("pid", pid);
	}
	
	/**
	 * PATH ID
	 * 
	 * @return
	 */
	public String getPath() {
		return getChildText("path");
	}

	public void setPath(String path) {
		setChildText("path", path);
	}

	/**
	 * 시작시간
	 * 
	 * @return
	 */
	public long getStartedDate() {
		// Any exception while reading or parsing, such as non-numeric text, yields 0 instead of
		// propagating.
		try {
			return Long.parseLong(getChildText("startedDate"));
		} catch (Exception e) {
			return 0L;
		}
	}

	public void setStartedDate(long startedDate) {
		setChildText("startedDate", Long.toString(startedDate));
	}

	/**
	 * 완료 ActivityEvent 발생시 표시
	 * 
	 * @return
	 */
	public int getElapsedTime() {
		try {
			// Same fallback as the start time: unparsable or absent text reads as 0.
			return Integer.parseInt(getChildText("elapsedTime"));
		} catch (Exception e) {
			return 0;
		}
	}

	public void setElapsedTime(int elapsedTime) {
		setChildText("elapsedTime", Integer.toString(elapsedTime));
	}

	/**
	 * 구간
	 * 
	 * @return
	 */
	public char[] getType() {
		// Returns null when the type text is absent; otherwise returns a fresh array built from
		// the stored string.
		String type = getChildText("type");
		if (type != null) {
			return type.toCharArray();
		}

		return null;
	}

	public void setType(char[] type) {
		setChildText("type", new String(type));
	}

	/**
	 * 처리결과
	 * 
	 * @return
	 */
	public char getStatus() {
		// Surrounding whitespace is trimmed before the first character is taken, so " f " reads as
		// 'f'; absent or blank text yields a space.
		String status = getChildText("status");
		if (status != null) {
			status = status.trim();
			if (status.length() > 0) {
				return status.charAt(0);
			}
		}
		return ' ';
	}

	public void setStatus(char status) {
		setChildText("status", Character.toString(status));
	}

	/**
	 * cloning
	 */
	@Override
	public Event clone() throws CloneNotSupportedException {
		// 이 이벤트는 복사 불가(1회성 이벤트)
		throw new CloneNotSupportedException();
	}

	/**
	 * ListenerName
	 * 
	 * @return
	 */
	public String getListenerName() {
		return getAttribute("listenerName");
	}

	public void setListenerName(String listenerName) {
		setAttribute("listenerName", listenerName);
	}
	
	public String toXML() {
		// A serialization failure is only printed, and the bytes written so far are still
		// returned; the bytes are decoded with the platform default charset.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			this.serialize(baos);
		} catch (XMLStreamException e) {
			e.printStackTrace();
		}
		return new String(baos.toByteArray());
	}

	@Override
	public String getChildTextValue(String name) {
		return getChildText(name);
	}
	

}
