/*
 * Creates Node objects from plain values, from the local runtime, from runtime deployment info, or
 * from diagram and process parameters. All the simple factories end in create(name, address,
 * overview). The runtime factory fills in address, port, host, type and liveness. It then sets
 * overview to the deployed count of one service group in one container when that count is known.
 */
package com.lorsalio.megaengine.common.model.node;

import com.lorsalio.megaengine.common.design.DiagramParameter;
import com.lorsalio.megaengine.common.model.integration.runtime.RuntimeContainerInfo;
import com.lorsalio.megaengine.common.model.integration.runtime.RuntimeNodeInfo;
import com.lorsalio.megaengine.common.model.integration.runtime.RuntimeServiceGroupInfo;
import com.lorsalio.megaengine.common.service.ProcessParameter;
import com.lorsalio.megaengine.util.constant.MegawareConstant;
import com.lorsalio.megaengine.util.net.NetUtil;
import com.mobicware.immp.Immp;

public class NodeAssembler {
    public static Node create(String nodeName, String address, String overview) {
        Node vo = new Node();
        vo.setName(nodeName);
        vo.setAddress(address);
        vo.setOverview(overview);
        return vo;
    }

    /**
     * Passes a null overview on to setOverview, which replaces the "0" that the Node constructor
     * set.
     */
    public static Node create(String nodeName, String address) {
        String overview = null;
        return create(nodeName, address, overview);
    }

    /**
     * The name comes from MegawareConstant.getNode() and the address from
     * NetUtil.getLocalAddress(); a node built this way is always marked alive.
     */
    public static Node createLocal() {
        String nodeName = MegawareConstant.getNode();
        String address = NetUtil.getLocalAddress();
        Node vo = create(nodeName, address);
        vo.setAlive(true);
        return vo;
    }

    public static Node create(RuntimeNodeInfo runtimeNodeInfo, String containerName,
        String serviceGroupId) {

        // All three checks throw NullPointerException, including for empty strings, before any
        // Node is built.
        if (runtimeNodeInfo == null) {
            throw new NullPointerException("RuntimeNodeInfo is null.");
        }
        if (containerName == null || containerName.length() == 0) {
            throw new NullPointerException("containerName is null.");
        }
        if (serviceGroupId == null || serviceGroupId.length() == 0) {
            throw new NullPointerException("serviceGroupId is null.");
        }

        Node node = new Node();
        node.setName(runtimeNodeInfo.getName());
        node.setAddress(runtimeNodeInfo.getAddress());
        node.setPort(runtimeNodeInfo.getPort());
        // For a remote node, liveness is asked of Immp by node name; a local node uses the flag
        // stored in its runtime info.
        if(!runtimeNodeInfo.isLocal()) {
            // is alive 조회..
            boolean isAlive = Immp.getInstance().isAiveParticipant(runtimeNodeInfo.getName());
            node.setAlive(isAlive);
        } else {
            node.setAlive(runtimeNodeInfo.isAlive());
        }
        node.setNodeType(runtimeNodeInfo.getNodeType());
        node.setHost(runtimeNodeInfo.getHost());

        // 컨테이너 속한 서비스 그룹을 찾기
        // 컨테이너가 이미 배포되어 있는 서비스그룹 정보
        RuntimeContainerInfo runtimeContainerInfo = runtimeNodeInfo
            .getRuntimeContainerInfo(containerName);
        // If the container or service group is missing, or the count is null or empty, overview
        // keeps the constructor's "0"; a group that reports "3" gives overview "3".
        if (runtimeContainerInfo != null) {
            RuntimeServiceGroupInfo runtimeServiceGroupInfo = runtimeContainerInfo
                .getRuntimeServiceGroupInfo(serviceGroupId);
            if (runtimeServiceGroupInfo != null) {
                // 배포되어 있는 갯수 확인
                String deployedCount = runtimeServiceGroupInfo.getDeployedCount();
                if (deployedCount != null && deployedCount.length() > 0) {
                    node.setOverview(deployedCount);
                }
            }
        }

        return node;
    }

    public static Node create(DiagramParameter diagramParameter) {
        if (diagramParameter == null) {
            throw new NullPointerException("DiagramParameter is null.");
        }
        // Only the name and address are copied, so overview ends up null and alive is never set.
        return create(diagramParameter.getNodeName(), diagramParameter.getAddress());
    }

    public static Node create(ProcessParameter processParameter) {
        if (processParameter == null) {
            throw new NullPointerException("ProcessParameter is null.");
        }
        return create(processParameter.getNodeName(), processParameter.getAddress());
    }
}
