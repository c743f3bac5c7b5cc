package com.lorsalio.megaengine.util.deploy;

import com.lorsalio.megaengine.util.http.HttpURLUtil;
import com.lorsalio.megaengine.util.string.StringUtil;

import java.io.File;

import org.apache.commons.text.StringEscapeUtils;

/**
 * 원격지 배포를 위하여 목표지 목록을 가지고 있는 filePath를 파라미터로 받아서
 * 배포서버의 배포서비스를 호출하여 실행한다.
 */
public class DeployService {

    /**
     * 배포서비스 URL : java 로 실행할때 별도로 설정하지 않을때 사용된다.
     */
    private static final String DEFAULT_DEPLOY_SVC_URL
            = "http://localhost:57720/management/api/IimsService";

    public static void main(String[] args) throws Exception {

        // Only the first argument is required. A second one overrides the service URL.
        if (args == null || args.length < 1) {
            System.out.println("Usage : DeployService [ifId-file] [deploy Service URL]");
            return;
        }

        //배포파일 확인 : 배포파일이 주어져여 함.
        File importIfIdFile = new File(args[0]);
        if (importIfIdFile == null
                || !importIfIdFile.exists() || !importIfIdFile.isFile()) {
            throw new Exception("Import IfId File ["
                    + args[0] + "] not found Error !!!");
        }

        //배포서비스 URL 확인 : 배포서비스 URL은 지정하지 않아도 됨.
        String deploySvcUrl = null;
        // A blank second argument counts as absent, so the default URL applies.
        if (args.length > 1 && StringUtil.isNotEmpty(args[1])) {
            deploySvcUrl = args[1].trim();
        }

        //배포서비스 호출
        String result = callDeployService(importIfIdFile.getAbsolutePath(),
                deploySvcUrl);
        System.out.println(result);
    }

    /**
     * 배포파일을 기준으로 배포서비스 호출
     */
    protected static String callDeployService(String filePath,
            String deploySvcUrl) throws Exception {

        //배포서비스 URL 입력되지 않는 경우 기본 배포URL사용
        if (StringUtil.isEmpty(deploySvcUrl)) {
            deploySvcUrl = DEFAULT_DEPLOY_SVC_URL;
        }

        //요청 SOAP 메시지 생성
        StringBuilder remoteDeplySoapMsg = new StringBuilder();
        remoteDeplySoapMsg.append("<env:Envelope ")
                .append("xmlns:env=\"http://www.w3.org/2003/05/soap-envelope\">");

        remoteDeplySoapMsg.append("<env:Body>");
        remoteDeplySoapMsg.append("<m:deployServiceByFile xmlns:m=")
                .append("\"http://megaengine.lorsalio.com/configuration\">");

        // Only the absolute path string is sent, not the file content.
        remoteDeplySoapMsg.append("<m:param0>").append(StringEscapeUtils.escapeXml10(filePath)).append("</m:param0>");
        remoteDeplySoapMsg.append("</m:deployServiceByFile>");
        remoteDeplySoapMsg.append("</env:Body></env:Envelope>");

        //Timeout은 60초
        byte[] resMsg = null;
        // Every failure collapses to the string Error, so the caller never sees a cause. This
        // covers a null reply, a send exception and a reply without the marker.
        try {
            // Read timeout is 60000 ms, that is 60 seconds.
            resMsg = HttpURLUtil.syncSend(deploySvcUrl, 60000, "application/soap+xml",
                    remoteDeplySoapMsg.toString().getBytes("utf-8"), "utf-8");
            if (resMsg == null) {
                return "Error";
            }

            //응답 메시지가 Success 처리되었는지 체크
            String result = new String(resMsg);
            // The match is case-sensitive, so only lowercase "success" in the reply counts.
            if (result.indexOf("success") <= 0) {
                return "Error";
            }
        } catch (Exception e) {
            return "Error";
        }

        return "Success";
    }
}
