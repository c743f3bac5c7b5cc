/*
 * Shared string keys for integration parameters. ServiceGroupId maps to "serviceGroup" rather than
 * "serviceGroupId", so callers must use the constant and not the field name.
 */
package com.lorsalio.megaengine.common.model.integration;

public interface Parameters {

	public static final String ContainerName = "containerName";

	public static final String ServiceGroupId = "serviceGroup";

	public static final String DiagramId = "diagramId";

	public static final String ServiceTreeId = "serviceTreeId";

	public static final String TargetPDirId = "targetPDirId";

	public static final String TargetDirName = "targetDirName";

	public static final String ProcessId = "processId";

	public static final String FileId = "fileId";

}
