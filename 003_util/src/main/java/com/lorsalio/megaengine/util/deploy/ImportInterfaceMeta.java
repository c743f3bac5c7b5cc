/*
 * Packs local interface XML files into a ZIP and sends it to a remote deploy service for import.
 * main reads the target, the execute-node flag, an ID list file and a user, then for each
 * "|"-separated ID copies "<id>.xml" from the read directory into a ZIP entry named after the ID.
 * doExecImportInterface Base64-encodes the whole ZIP into a SOAP 1.2 request together with the
 * user and the flag and prints the response. The temporary ZIP is deleted in main's finally block
 * whether the send succeeds or fails.
 */
package com.lorsalio.megaengine.util.deploy;

import com.lorsalio.megaengine.util.http.HttpURLUtil;
import com.lorsalio.megaengine.util.string.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;

public class ImportInterfaceMeta {
    /**
     * 4 KB copy buffer reused for every file streamed into the ZIP.
     */
    private final static byte[] BUFFER = new byte[4096];
    private final static String HTTP_PROTOCOL = "http://";
    private final static String SERVICE_URI = "/management/api/RemoteDeployService";
    private final static String REQ_OPERATION = "importInterfaceData4ZipFile";
    public static void main(String[] args) throws Exception{
        File importZipFile = null;
        try{
            System.out.println("java ImportInterface ::: Start ");
            // Five arguments are needed because the user ID is mandatory here, unlike the optional
            // read directory and timeout.
            if(args == null || args.length < 5){
                System.err.println("java ImportInterface ::: Please check Parameters for the importInterfaceService");
                System.err.println("java ImportInterface ::: TARGET_IP, TARGET_PORT, IS_DEPLOY_EXECUTE_NODE,"
                        + " INTERFACE_LIST_PATH, USER_ID, [INTERFACE_READ_FILE_PATH],  [READ_TIMEOUT]");
                return;
            }
            
            //args[0] //target IP
            //args[1] //target Port
            //args[2] //is execute node default : false 
            //args[3] //Read ImportInterface ID List Path default value : importInterface.list
            //args[4] //userID
            //[args[5]] //File Read Dir Path default value : deploy
            //[args[6]] //Timeout Millis default  value : 60sec    
            
            String ip = args[0].trim();
            String port = args[1].trim();
            String url = HTTP_PROTOCOL+ip+":"+port+SERVICE_URI;
            boolean isDeployExecuteNode = false;
        
            isDeployExecuteNode = ((args[2].trim() != null) ? Boolean.parseBoolean(args[2].trim()) : false);
            
            StringBuilder interfaceIDs = new StringBuilder();
            String interfaceListPath = null;
            interfaceListPath = ((args[3].trim() != null) ? args[3].trim() : "importInterface.list");
            if(interfaceListPath!= null && !interfaceListPath.equals("")){
                File interfaceListFile = new File(interfaceListPath);
                BufferedReader reader = null;
                try{
                    reader = new BufferedReader(new FileReader(interfaceListFile));
                    String line = reader.readLine();
                        while(line!=null){
                            // Lines are joined with nothing between them and "#" lines dropped, so
                            // the "|" separators used by the split below must be in the file;
                            // lines "IF1|" and "IF2" become "IF1|IF2".
                            interfaceIDs.append((line.startsWith("#")?"":line));
                            line = reader.readLine();
                        }
                }finally{
                    if(reader != null){
                        reader.close();
                    }
                }
                if(interfaceIDs.length() == 0){
                    throw new IOException("Please check Interface ID List");
                }
                System.out.println("java ImportInterface ::: "+interfaceIDs.toString());
            }
           String userID = null;
           // The blank-user check runs only after the list has been read, so a bad list fails
           // first; this return comes before any ZIP exists, so the finally block has nothing to
           // delete.
           if(StringUtil.isEmpty(args[4])){
               System.err.println("java ImportInterface ::: Please check Parameters for the importInterfaceService");
               System.err.println("java ImportInterface ::: TARGET_IP, TARGET_PORT, IS_DEPLOY_EXECUTE_NODE,"
                       + " INTERFACE_LIST_PATH, USER_ID, [INTERFACE_READ_FILE_PATH],  [READ_TIMEOUT]");
               return;
           }
           userID = args[4].trim();
           
           String interfaceReadDirPath = "deploy";
           if(args.length > 5){
               interfaceReadDirPath = ((args[5].trim() != null) ? args[5].trim() : "deploy");
           }
           
           File interfaceReadDir = new File(interfaceReadDirPath);
           // The read directory must already exist; the ZIP is created inside it, next to the
           // source XML files.
           if(!interfaceReadDir.isDirectory()){
               throw new FileNotFoundException(interfaceReadDir.getCanonicalPath()+" is not directory");
           }
           
           importZipFile = new File(interfaceReadDir, UUID.randomUUID().toString()+".zip");
           
           FileOutputStream fout = new FileOutputStream(importZipFile);
           ZipOutputStream zout = new ZipOutputStream(fout);
           // StringUtils.split drops empty tokens, so "IF1||IF2|" gives two IDs, and an empty
           // string gives none, leaving a ZIP with no entries.
           String[] interfaceIDList = StringUtils.split(interfaceIDs.toString(), "|");
           
           try{
           for(String interfaceID : interfaceIDList){
               FileInputStream fin = null;
               try{
                   File file = new File(interfaceReadDir, interfaceID+".xml");
                   fin = new FileInputStream(file);
                   // The entry name is the file name with ".xml" removed, so "IF1.xml" becomes
                   // "IF1"; replace removes every occurrence, not only the suffix.
                   zout.putNextEntry(new ZipEntry(file.getName().replace(".xml", "")));
                   int length;
                   while((length = fin.read(BUFFER)) > 0){
                       zout.write(BUFFER, 0, length);
                   }
               }catch(Exception e){
                   throw e;
               }finally{
                   zout.closeEntry();
                   if(fin != null){
                       fin.close();
                   }
               }
           }
           }finally{
           // Closing the ZipOutputStream writes the ZIP directory and closes the FileOutputStream
           // under it, which must happen before the file is read for sending.
           if(zout!=null) zout.close();
           }
           System.out.println("java ImportInterface ::: "+importZipFile.getCanonicalPath());
           
            String readTimeoutStr = "60000";
            if(args.length > 6){
                readTimeoutStr = ((args[6].trim() != null) ? args[6].trim() : "60000");
            }
            
            // The timeout is parsed only after the ZIP is built, so a non-numeric value fails
            // after that work, and the ZIP is still deleted.
            int readTimeout = Integer.parseInt(readTimeoutStr);
            doExecImportInterface(userID, importZipFile, isDeployExecuteNode, url, readTimeout);
            System.out.println("java ImportInterface ::: Success ");
            System.out.println("java ImportInterface ::: End ");
        }finally{
            if(importZipFile != null){
                importZipFile.delete();
            }
        }
    }
    
    protected static void doExecImportInterface(String userId, File zipFile, boolean isAll, 
               String url, int timeout) throws Exception{
        
       // The whole ZIP is read into memory and Base64-encoded, so the payload grows to about four
       // thirds of the ZIP size; a 3000-byte ZIP becomes 4000 characters in param1.
       byte[] base64Bytes = Base64.encodeBase64(FileUtils.readFileToByteArray(zipFile));

       StringBuilder remoteDeplySoapMsg = new StringBuilder();
       try{
           remoteDeplySoapMsg.append("<env:Envelope ").append("xmlns:env=\"http://www.w3.org/2003/05/soap-envelope\">");
           remoteDeplySoapMsg.append("<env:Body>");
           remoteDeplySoapMsg.append("<m:"+REQ_OPERATION+" xmlns:m=")
                             .append("\"http://megaengine.lorsalio.com/configuration\">");
           remoteDeplySoapMsg.append("<m:param0>").append(StringEscapeUtils.escapeXml10(userId)).append("</m:param0>");
           // Base64 output uses only letters, digits, "+", "/" and "=", so it needs no XML
           // escaping, unlike the user ID.
           remoteDeplySoapMsg.append("<m:param1>").append(new String(base64Bytes)).append("</m:param1>");
           remoteDeplySoapMsg.append("<m:param2>").append(isAll).append("</m:param2>");
           remoteDeplySoapMsg.append("</m:"+REQ_OPERATION+">");
           remoteDeplySoapMsg.append("</env:Body></env:Envelope>");
           
           byte[] resMsg = HttpURLUtil.syncSend(url, timeout, "application/soap+xml" ,
                   remoteDeplySoapMsg.toString().getBytes("utf-8"), "utf-8");
           // The reply is printed without being checked; main reports Success whenever no
           // exception is thrown.
           System.out.println("java ImportInterface ::: ["+(resMsg!=null ? new String(resMsg) : "null")+"]");
       }catch(Exception ex){
           System.err.println("java ImportInterface ::: Request Soap \n" +
                              "["+remoteDeplySoapMsg.toString()+"]");
           throw ex;
       }
    }
}
