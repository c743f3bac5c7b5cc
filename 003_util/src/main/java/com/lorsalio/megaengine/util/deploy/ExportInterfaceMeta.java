/*
 * Exports interface data from a remote deploy service and unpacks it into a local directory. main
 * reads the target host, port and an ID list file from the command line, joins the non-comment
 * lines of that file, resolves the output directory, user and read timeout, then calls
 * doExecExportInterface. That method posts a SOAP 1.2 request over HTTP and cuts the Base64 text
 * out of the response operation element. It then writes that data to a temporary ZIP under the
 * output directory, unzips it there and deletes the ZIP.
 */
package com.lorsalio.megaengine.util.deploy;

import com.lorsalio.megaengine.util.compress.CompressUtil;
import com.lorsalio.megaengine.util.http.HttpURLUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.UUID;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;
import org.apache.commons.text.StringEscapeUtils;

public class ExportInterfaceMeta {
    public final static String HTTP_PROTOCOL = "http://";
    public final static String SERVICE_URI = "/management/api/RemoteDeployService";
    private final static String REQ_OPERATION = "exportInterfaceData4XmlFileForZip";
    private final static String RES_OPERATION = "exportInterfaceData4XmlFileForZipResponse";
    public static void main(String[] args) throws Exception{
        System.out.println("java ExportInterface ::: Start ");
        if(args == null || args.length < 3){
            System.err.println("java ExportInterface ::: Please check Parameters for the exportInterfaceService");
            System.err.println("java ExportInterface ::: TARGET_IP, TARGET_PORT, INTERFACE_LIST_PATH, "
                    + "[INTERFACE_WRITE_DIR_PATH] [USER_ID], [READ_TIMEOUT]");
            return;
        }
        
        //args[0] //target IP
        //args[1] //target Port
        //args[2] //Read ExportInterface File Path default value : exportInterface.list
        //[args[3]] //File Write Path default value : deploy
        //[args[4]] //userID default value : sfmi
        //[args[5]] //Timeout Millis default  value : 60sec    
        
        String ip = args[0].trim();
        String port = args[1].trim();
        
        String url = HTTP_PROTOCOL+ip+":"+port+SERVICE_URI;
        
        StringBuilder interfaceIDs = new StringBuilder();
        String interfaceListPath = null;
        interfaceListPath = ((args[2].trim() != null) ? args[2].trim() : "exportInterface.list");
        // If the third argument is blank, the list file is not read and an empty ID string goes
        // into the request.
        if(interfaceListPath!= null && !interfaceListPath.equals("")){
            File interfaceListFile = new File(interfaceListPath);
            BufferedReader reader = null;
            try{
                reader = new BufferedReader(new FileReader(interfaceListFile));
                String line = reader.readLine();
                    while(line!=null){
                        // Lines are appended with no separator and lines starting with "#" are
                        // dropped, so any delimiters between IDs must already be in the file text;
                        // lines "A|" and "B" give "A|B".
                        interfaceIDs.append((line.startsWith("#")?"":line));
                        line = reader.readLine();
                    }
            }finally{
                if(reader != null){
                    reader.close();
                }
            }
            // A list holding only comment or empty lines yields an empty string and stops the
            // export here, before any request.
            if(interfaceIDs.length() == 0){
                throw new IOException("Please check Interface ID List");
            }
            System.out.println("java ExportInterface ::: "+interfaceIDs.toString());
        }
        
       String interfaceWriteDirPath = "deploy";
       String userID = "sfmi";
       String readTimeoutStr = "60000";
       
       // Optional arguments are positional, so a timeout can only be given after a write directory
       // and a user.
       if(args.length > 3){
           interfaceWriteDirPath = ((args[3].trim() != null) ? args[3].trim() : "deploy");
       }
       if(args.length > 4){
           userID = ((args[4].trim() != null) ? args[4].trim() : "sfmi");
       }
       if(args.length > 5){
           readTimeoutStr = ((args[5].trim() != null) ? args[5].trim() : "60000");
       }
       
       File interfaceDir = new File(interfaceWriteDirPath);
       // Missing output directories are created with their parents; the canonical path is then
       // used both for the temporary ZIP and as the unzip target.
       if(!interfaceDir.exists()){
           interfaceDir.mkdirs();
       }
       String interfaceWriteDirFullPath = interfaceDir.getCanonicalPath();
       System.out.println("java ExportInterface ::: "+interfaceWriteDirFullPath);
      
       // The timeout is in milliseconds, and a non-numeric value throws NumberFormatException
       // before any request is sent.
       int readTimeout = Integer.parseInt(readTimeoutStr);
       
       doExecExportInterface(url, userID, interfaceIDs.toString(), interfaceWriteDirFullPath, readTimeout);
       System.out.println("java ExportInterface ::: Success ");
       System.out.println("java ExportInterface ::: End ");
    }

    public static void doExecExportInterface(String url, String userID, String interfaceIDs, 
                                        String exportDirFullPath, int readTimeout) throws Exception{
        
        File exportFile = null; 
        StringBuilder remoteDeplySoapMsg = new StringBuilder();
        try{
           remoteDeplySoapMsg.append("<env:Envelope ").append("xmlns:env=\"http://www.w3.org/2003/05/soap-envelope\">");
           remoteDeplySoapMsg.append("<env:Body>");
           remoteDeplySoapMsg.append("<m:"+REQ_OPERATION+" xmlns:m=")
                             .append("\"http://megaengine.lorsalio.com/configuration\">");
           remoteDeplySoapMsg.append("<m:param0>").append(StringEscapeUtils.escapeXml10(userID)).append("</m:param0>");
           remoteDeplySoapMsg.append("<m:param1>").append(interfaceIDs).append("</m:param1>");
           remoteDeplySoapMsg.append("</m:"+REQ_OPERATION+">");
           remoteDeplySoapMsg.append("</env:Body></env:Envelope>");
           
           byte[] soapResBytes = HttpURLUtil.syncSend(url, readTimeout, 
                                 "application/soap+xml" ,remoteDeplySoapMsg.toString().getBytes("utf-8"), "utf-8");
    
           // base64 zip data is the text content of the response operation element
           String soapRes = new String(soapResBytes);
           // The slice runs from the operation name in the opening tag to its last occurrence in
           // the closing tag; the first ">" then ends the opening tag and the first "<" starts the
           // next tag, so for "<m:...Response xmlns:m=...>XXXX</m:...Response>" base64Data is
           // "XXXX". If the name is absent, indexOf gives -1 and substring throws into the catch
           // below.
           int operationStart = soapRes.indexOf(RES_OPERATION);
           int operationEnd = soapRes.lastIndexOf(RES_OPERATION);
           String dummyData = soapRes.substring(operationStart, operationEnd);
           int gt = dummyData.indexOf(">");
           int lt = dummyData.indexOf("<");
           String base64Data = dummyData.substring(gt+1, lt);
           
           byte[] resByte = Base64.decodeBase64(base64Data);
           // A random UUID name keeps concurrent runs from overwriting each other's ZIP in the
           // same directory.
           exportFile = new File(exportDirFullPath+File.separator+UUID.randomUUID().toString()+".zip");
           FileUtils.writeByteArrayToFile(exportFile, resByte);
           System.out.println("java ExportInterface ::: export Dir is "+exportDirFullPath);
           CompressUtil.unzip(exportFile, new File(exportDirFullPath).getCanonicalPath());
        }catch(Exception ex){
           System.err.println("java ExportInterface ::: Request Soap \n" +
                              "["+remoteDeplySoapMsg.toString()+"]");
           ex.printStackTrace();
           throw ex;
        }finally{
           // Only the temporary ZIP is removed; the extracted files stay in the export directory,
           // and nothing is deleted if the failure came before the ZIP was created.
           if(exportFile != null){
               exportFile.delete();
           }
        }
    }
}
