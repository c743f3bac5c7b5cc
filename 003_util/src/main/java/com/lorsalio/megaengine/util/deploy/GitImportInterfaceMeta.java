/*
 * Asks a remote deploy service to import one interface file named by its path. main checks the
 * arguments, confirms that the read path is an existing directory and that the named file inside
 * it exists and is a regular file, fills in the user and timeout defaults, and calls
 * doExecImportInterface. That method sends a SOAP 1.2 request whose parameters are the user, the
 * file's absolute path and the execute-node flag, then prints the raw response. main ends the JVM
 * with status 0 on success and 1 on any exception.
 */
package com.lorsalio.megaengine.util.deploy;

import com.lorsalio.megaengine.util.http.HttpURLUtil;
import com.lorsalio.megaengine.util.string.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.commons.text.StringEscapeUtils;

public class GitImportInterfaceMeta {
    private final static String HTTP_PROTOCOL = "http://";
    private final static String SERVICE_URI = "/management/api/RemoteDeployService";
    private final static String REQ_OPERATION = "importInterfaceData4FileStr";
    public static void main(String[] args){
        try{
            System.out.println("java ImportInterface ::: Start ");
            // Five arguments are required; returning here skips System.exit, so the JVM ends
            // normally with status 0.
            if(args == null || args.length < 5){
                System.err.println("java ImportInterface ::: Please check Parameters for the importInterfllaceService");
                System.err.println("java ImportInterface ::: TARGET_IP, TARGET_PORT, IS_DEPLOY_EXECUTE_NODE,"
                        + " INTERFACE_READ_FILE_PATH, IF_ID.XML, [USER_ID], [READ_TIMEOUT]");
                return;
            }
            
            //args[0] //target IP
            //args[1] //target Port
            //args[2] //is execute node default : false 
            //args[3] //Interface Read Dir
            //args[4] //Interface File Name
            //[args[5]] //userID default value : sfmi
            //[args[6]] //Timeout Millis default  value : 60sec    
            
            String ip = args[0].trim();
            String port = args[1].trim();
            String url = HTTP_PROTOCOL+ip+":"+port+SERVICE_URI;
            boolean isDeployExecuteNode = false;
        
            // Boolean.parseBoolean yields true only for "true" in any letter case; any other text,
            // such as "yes" or "1", gives false.
            isDeployExecuteNode = ((args[2].trim() != null) ? Boolean.parseBoolean(args[2].trim()) : false);
            
            File interfaceFilePath = new File(args[3].trim());
            if(!interfaceFilePath.exists()){
                System.err.println("Interface File Path is not exist !!! ["+interfaceFilePath.getAbsolutePath()+"]");
                throw new IOException("Interface File Path is not exist !!! ["+interfaceFilePath.getAbsolutePath()+"]");
            }
            // The fourth argument must name a directory, so a regular file is refused here; the
            // fifth argument is then resolved as a file name inside it.
            if(interfaceFilePath.isFile()){
                System.err.println("Interface File Path is not directory!!! ["+interfaceFilePath.getAbsolutePath()+"]");
                throw new IOException("Interface File Path is not directory!!! ["+interfaceFilePath.getAbsolutePath()+"]");
            }
            File interfaceFile = new File(interfaceFilePath, args[4].trim());
            if(!interfaceFile.exists()){
                System.err.println("Interface File  is not exist !!! ["+interfaceFile.getName()+"]");
                throw new FileNotFoundException("Interface File Path is not File!!! ["+interfaceFile.getAbsolutePath()+"]");
            }
            if(!interfaceFile.isFile()){
                System.err.println("Interface File Path is not File!!! ["+interfaceFile.getName()+"]");
                throw new FileNotFoundException("Interface File Path is not File!!! ["+interfaceFile.getAbsolutePath()+"]");
            }
            
            System.out.println("Megaware Import Interface ::: "+interfaceFile.getCanonicalPath());
            
            String userID = "sfmi";
            // User and timeout are positional, so a timeout needs a user before it; the defaults
            // are "sfmi" and 60000 ms.
            if(args.length > 5){
                userID = ((args[5].trim() != null) ? args[5].trim() : "sfmi");
            }
            
            String readTimeoutStr = "60000";
            
            if(args.length > 6){
                readTimeoutStr = ((args[6].trim() != null) ? args[6].trim() : "60000");
            }
            
            int readTimeout = Integer.parseInt(readTimeoutStr);
            doExecImportInterface(userID, interfaceFile, isDeployExecuteNode, url, readTimeout);
            System.out.println("java ImportInterface ::: Success ");
            System.out.println("java ImportInterface ::: End ");
            
            // The explicit exit status lets calling scripts tell success from failure; any
            // exception ends with status 1 after the text from StringUtil.getErrorMessage.
            System.exit(0);
        }catch(Exception e){
            System.err.println(StringUtil.getErrorMessage(e));
            System.exit(1);
        }
    }
    
     /**
      * Only the absolute path text goes into param1, not the file contents, so it names the file
      * as placed on the machine running this tool; isAll is written as "true" or "false" in
      * param2.
      */
     protected static void doExecImportInterface(String userId, File interfaceFile, boolean isAll, 
               String url, int timeout) throws Exception{
        
       StringBuilder remoteDeplySoapMsg = new StringBuilder();
       try{
           remoteDeplySoapMsg.append("<env:Envelope ").append("xmlns:env=\"http://www.w3.org/2003/05/soap-envelope\">");
           remoteDeplySoapMsg.append("<env:Body>");
           remoteDeplySoapMsg.append("<m:"+REQ_OPERATION+" xmlns:m=")
                             .append("\"http://megaengine.lorsalio.com/configuration\">");
           remoteDeplySoapMsg.append("<m:param0>").append(StringEscapeUtils.escapeXml10(userId)).append("</m:param0>");
           remoteDeplySoapMsg.append("<m:param1>").append(StringEscapeUtils.escapeXml10(interfaceFile.getAbsolutePath())).append("</m:param1>");
           remoteDeplySoapMsg.append("<m:param2>").append(isAll).append("</m:param2>");
           remoteDeplySoapMsg.append("</m:"+REQ_OPERATION+">");
           remoteDeplySoapMsg.append("</env:Body></env:Envelope>");
           
           byte[] resMsg = HttpURLUtil.syncSend(url, timeout, "application/soap+xml" ,
                   remoteDeplySoapMsg.toString().getBytes("utf-8"), "utf-8");
           // The response is printed but not inspected, so main reports Success for any reply as
           // long as no exception is thrown.
           System.out.println("java ImportInterface ::: ["+(resMsg!=null ? new String(resMsg) : "null")+"]");
       }catch(Exception ex){
           System.err.println("java ImportInterface ::: Request Soap \n" +
                              "["+remoteDeplySoapMsg.toString()+"]");
           throw ex;
       }
    }
}
