/*
 * Supplies the Immp layer with this node's settings and statistics, implementing ImmListener. The
 * constructor reads everything once through loadConfig. Node name and service port come from the
 * framework properties. Listen port, heartbeat and the propagation flag come from imm properties
 * via getAttribute, and one Participant is built for each configured participant element. The
 * getters only return those cached values. getProcessStatistics and the interval form of
 * getThroughput ask the ProcessStatistics singleton on each call, while the no-argument
 * getThroughput asks the container.
 */
package com.lorsalio.megaengine.framework.initialize;

import com.lorsalio.megaengine.common.process.statistics.ProcessStatistics;
import com.lorsalio.megaengine.util.number.NumberUtil;
import com.mobicware.core.util.array.ArrayUtil;
import com.mobicware.core.util.config.DomConfig;
import com.mobicware.framework.container.ContainerBase;
import com.mobicware.immp.ImmListener;
import com.mobicware.immp.Participant;
import com.mobicware.immp.util.ImmUtil;
import com.mobicware.process.event.Event;

import java.util.logging.Logger;

import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ImmListenerImpl implements ImmListener {

	private final ContainerBase container;

	private final DomConfig config;

	private Logger logger;

	private String osType;

	private String nodeName;

	private String servicePort;

	private int immListenPort;

	private int heartbeatTimeMillis;

	private boolean notPropagateForProcCnt = false;

	private Participant[] requestParticipants;

	/**
	 * config must already be usable here, because loadConfig runs inside the constructor, and an
	 * exception thrown there means no instance is created.
	 */
	public ImmListenerImpl(ContainerBase container, DomConfig config, Logger logger) {
		super();
		this.container = container;
		this.config = config;
		this.logger = logger;
		loadConfig();
	}

	private void loadConfig() {
		nodeName = (String) config.getProperty("/megaengine/framework/property[@name='name']/@value", XPathConstants.STRING);
		servicePort = (String) config.getProperty("/megaengine/framework/property[@name='port']/@value", XPathConstants.STRING);
		osType = ImmUtil.getOSType();
		// Missing or non-numeric imm properties are handed to NumberUtil.toInt with -1 and 3000 as
		// fallbacks; parseBoolean yields true only for "true" in any letter case, so an absent
		// flag means false.
		immListenPort = NumberUtil.toInt(getAttribute("listenPort"), -1);
		heartbeatTimeMillis = NumberUtil.toInt(getAttribute("heartbeatTimeMillis"), 3000);
		notPropagateForProcCnt = Boolean.parseBoolean(getAttribute("isNotPropagateForProcCnt"));
		NodeList nl = (NodeList) config.getProperty("/megaengine/framework/imm/participants/participant", XPathConstants.NODESET);

		if (nl != null) {
			String node_name, address, servicePortTmp;
			int port, channel;
			Participant participant;
			Element el;

			// Starts empty; each pass replaces it with the array ArrayUtil.increase returns for
			// the new participant.
			Participant[] participants = new Participant[]{};

			for (int i = 0; i < nl.getLength(); i++) {
				el = (Element) nl.item(i);

				node_name = DomConfig.getProperty(el, "nodeName");
				address = DomConfig.getProperty(el, "address");
				// port and channel are required: a missing or non-numeric value makes
				// Integer.parseInt throw NumberFormatException, which escapes the constructor.
				port = Integer.parseInt(DomConfig.getProperty(el, "port"));
				channel = Integer.parseInt(DomConfig.getProperty(el, "channel"));
				servicePortTmp = DomConfig.getProperty(el, "servicePort");

				participant = new Participant(node_name);
				participant.setAttribute(el);
				participant.setAddress(address);
				participant.setPort(port);
				participant.setChannel(channel);

				// servicePort is set only when it parses to a positive number, so "0", "-5" or a
				// blank value leave it unset by this code.
				if (NumberUtil.toInt(servicePortTmp, -1) > 0) {
					participant.setServicePort(servicePortTmp);
				}

				participants = (Participant[]) ArrayUtil.increase(participants, participant, Participant.class);
			}
			// When the query yields null, requestParticipants stays null and
			// getRequestParticipants returns null.
			requestParticipants = participants;
		}
	}

	public Participant[] getRequestParticipants() {
		return requestParticipants;
	}

	public String getAttribute(String key) {
		// key is placed inside single quotes in the XPath, so getAttribute("listenPort") reads
		// /megaengine/framework/imm/property[@name='listenPort']/@value.
		return (String) config.getProperty("/megaengine/framework/imm/property[@name='" + key + "']/@value", XPathConstants.STRING);
	}

	public void setAttribute(String key, String value) {

	}

	@Override
	public Event getProcessStatistics() {
		return ProcessStatistics.getInstance().makeEvent();
	}

	@Override
	public String getThroughput(int interval) {
		return ProcessStatistics.getInstance().getThroughput(interval);
	}

	@Override
	public int getThroughput() {
		return container.getThroughput();
	}

	@Override
	public int getPerformanceScore() {
		return 0;
	}

	@Override
	public Logger getLogger() {
		return logger;
	}

	public String getOSType() {
		return osType;
	}

	public String getNodeName() {
		return nodeName;
	}

	public String getServicePort() {
		return servicePort;
	}

	public int getImmListenPort() {
		return immListenPort;
	}

	public int getHeartbeatTimeMillis() {
		return heartbeatTimeMillis;
	}

	public boolean isNotPropagateForProcCnt() {
		return notPropagateForProcCnt;
	}

}
