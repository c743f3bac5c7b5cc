/*
 * Operation names used as request strings, declared as interface fields and therefore implicitly
 * public, static and final. ImmpRemoteControl compares a request element's local name
 * case-insensitively against six of them: deployDiagram, getServiceTree, saveServiceTree,
 * startProcess, stopProcess and getRemoteFile. The nested interfaces group further names by area
 * and are referenced qualified, for example Operation.LoggerOperation.changeLoggerService.
 */
package com.lorsalio.megaengine.common.immp;

public interface Operation {

	final String getNodeInfo = "getNodeInfo";
	final String getServiceGroupInfo = "getServiceGroupInfo";
	
	final String deployDiagram = "deployDiagram";
	final String getServiceTree = "getServiceTree";
	final String saveServiceTree = "saveServiceTree";
	final String startProcess = "startProcess";
	/**
	 * pauseProcess is not among the names ImmpRemoteControl dispatches, so sending it there yields
	 * an error response.
	 */
	final String pauseProcess = "pauseProcess";
	final String stopProcess = "stopProcess";
	final String getRemoteFile = "getRemoteFile";

	final String reloadInterface = "reloadInterface";

    //message,endpoint change
    final String reloadRemoteMessage = "reloadRemoteMessage";
    final String reloadRemoteEndpoint = "reloadRemoteEndpoint";
    
    //meta change
    final String reloadMetaData = "reloadMetaData";

    //jco change
    final String reloadJcoMeta = "reloadJcoMeta";
    
	final String deployDataSource = "deployDataSource";
	final String deployListener = "deployListener";
  final String deployIFMapping = "deployIFMapping";

  final String getDatabaseInfo = "getDatabaseInfo";
  final String getRemoteDescriptionFile = "getRemoteDescriptionFile";
  
  final String doInterruptTransaction = "doInterruptTransaction";
  final String getCurrentTransactions = "getCurrentTransactions";

    public abstract static interface LoggerOperation {
  	final String changeLoggerService = "changeLoggerService";
  }

    public abstract static interface NodeDescriptionInfoOperation {
    	/**
    	 * Here the constant names differ from their values, so the string actually sent is
    	 * getDefinitions, not getRemoteWSDL; the same holds for the rest of this interface and the
    	 * next one.
    	 */
    	final String getRemoteWSDL = "getDefinitions";
    	final String getRemoteWADL = "getApplication";
    }

    public abstract static interface NodeSchemaOperation {
    	final String getRemoteNodeTableNames = "getTableInfo";
    	final String getRemoteNodeColumnsInfo = "getTableColumnsInfo";
    	final String getRemoteNodeDatasourceNames = "getDataSourceInfo";
    }
}
