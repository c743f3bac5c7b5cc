/*
 * Loads name/value pairs from the metadata element of Metadata.xml into a shared map at start, and
 * clears the map at stop. Each property child becomes one map entry. Values marked as encrypted
 * are decrypted first, and angle brackets in every value are escaped as XML entities before the
 * value is stored.
 */
package com.lorsalio.megaengine.common.driver.impl;

import com.lorsalio.megaengine.common.driver.AbstractDriver;
import com.lorsalio.megaengine.util.cipher.aria.AriaCipher;
import com.lorsalio.megaengine.util.config.DomConfig;
import com.lorsalio.megaengine.util.constant.MegawareConstant;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.log.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
* Metadata Driver
**/
public class MetadataDriver extends AbstractDriver {

	public static final String NAME = "Metadata";	
	
	private DomConfig domConfig;
	protected Map<String, String> metadataMap;
	
	static final Logger logger = LoggerFactory.getLogger(MetadataDriver.class);
	
	
	@Override
	public void start() throws Exception {
		// An existing map is kept, so entries put before start survive; after stop the field is
		// null and a new map is created.
		if(metadataMap == null) {
			setMetadataMap(new ConcurrentHashMap<String,String>());
		}
		// A null parse result leaves any earlier config in place; init returns early, without
		// logging, when no config is set.
		DomConfig domConfig = parseConfig("Metadata.xml");
		if(domConfig != null) {
			setDomConfig(domConfig);
		}
		
		init();
			
	}
	
	private void init() {
		
		if(getDomConfig() == null) { return; }
		Node metadata = (Node) getDomConfig().getProperty("/megaengine/metadata",XPathConstants.NODE);
		if(metadata != null) {
			if(metadata.getNodeType() == Node.ELEMENT_NODE) {
				Element metadataE = (Element) metadata;
				putMetadataMap(metadataE);
			}
		}
		if(getMetadataMap() == null || getMetadataMap().size() <= 0) {
			Log.warn(getLogger(),getClass(),"No registered Megaware Metadata.");
		} else {
			Log.warn(getLogger(),getClass(),"Registered Megaware Metadata. size="+getMetadataMap().size());
			// values may hold decrypted secrets, so only the keys are logged
			Log.info(getLogger(),getClass(),"Megaware Metadata.\n"+getMetadataMap().keySet());
		}
	}

	@Override
	public void stop() throws Exception {
		setMetadataMap(null);
		setDomConfig(null);
	}

	protected DomConfig getDomConfig() {
		return domConfig;
	}
	
	protected void setDomConfig(DomConfig domConfig) {
		this.domConfig = domConfig;
	}

	public Map<String, String> getMetadataMap() {
		return metadataMap;
	}

	protected void setMetadataMap(Map<String, String> metadataMap) {
		this.metadataMap = metadataMap;
	}

	void putMetadataMap(Element element) {
		// Only direct children are scanned, and any element whose name ends in property counts,
		// including a prefixed name such as cfg:property. Under DOM rules, a missing name or value
		// attribute reads as an empty string.
		for(Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if(node.getNodeType() == Node.ELEMENT_NODE) {
				Element nodeE = (Element) node;
				if(nodeE.getNodeName().endsWith("property")) {
					String name = nodeE.getAttribute("name");
					String value = nodeE.getAttribute("value");
					putMetadataMap(name,value);
				}
			}
		}
	}
	void putMetadataMap(String name, String value) {
		// A value of the form ${ENC}{...} is unwrapped by taking the text after the 7-character
		// prefix up to the last closing brace, so ${ENC}{abc} gives abc, which is then decrypted.
		// If the substring or the decryption fails, as with the bare prefix alone, the error is
		// logged and the entry is skipped.
		if(value.startsWith("${ENC}{") && value.lastIndexOf('}') > 0) {
			try {
				value = value.substring(7,value.lastIndexOf('}'));
				value = AriaCipher.decrypt(value, null);
			} catch(Exception e) {
				Log.severe(logger,MegawareConstant.class.getName(), e.getLocalizedMessage());
				return;
			}
		}
		if(value.indexOf("<") > -1) {
			value = value.replaceAll("<", "&lt;");
		}
		if(value.indexOf(">") > -1) {
			value = value.replaceAll(">", "&gt;");
		}
		if(name == null) { return; }
		if(value == null) { return; }
		// A later entry with the same name replaces the earlier one.
		getMetadataMap().put(name, value);
	}
	
}
