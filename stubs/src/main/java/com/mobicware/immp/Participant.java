package com.mobicware.immp;

import org.w3c.dom.Element;

// Stand-in for the engine's IMMP cluster participant (not served by any registry): a node's
// name and the addresses it is reached on.
public class Participant {

    private final String nodeName;
    private Element attribute;
    private String address;
    private int port;
    private int channel;
    private String servicePort;

    public Participant(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getNodeName() {
        return nodeName;
    }

    public Element getAttribute() {
        return attribute;
    }

    public void setAttribute(Element attribute) {
        this.attribute = attribute;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getServicePort() {
        return servicePort;
    }

    public void setServicePort(String servicePort) {
        this.servicePort = servicePort;
    }

    @Override
    public String toString() {
        return nodeName + "@" + address + ":" + port;
    }
}
