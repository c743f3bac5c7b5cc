/*
 * Reads module type, version and build from the server element of the framework config and passes
 * module type and version to checkLicense. A non-empty build is stored both in the checker and as
 * the Megaware.BuildId constant.
 */
package com.lorsalio.megaengine.framework.initialize;

import com.lorsalio.megaengine.util.config.DomConfig;
import com.lorsalio.megaengine.util.constant.MegawareConstant;
import com.lorsalio.megaengine.util.string.StringUtil;

import java.util.logging.Logger;

import javax.xml.xpath.XPathConstants;

/**
 * 서버 라이센스 체크를 수행함.
 */
final class ServerInfoLoader extends LicenseChecker {
    ServerInfoLoader(final FrameworkContextListener listener, final Logger logger) {
        super(logger);
    }

    /**
     * 라이센스체크를 수행함.
     */
    boolean readServerInfo(final DomConfig desc) {
        boolean succeeded = false;

        try {
            // Per XPath, a STRING result for a missing node is an empty string, not null.
            String moduleType = (String) desc.getProperty("/megaengine/server/moduleType/text()", XPathConstants.STRING);
            final String version = (String) desc.getProperty("/megaengine/server/version/text()", XPathConstants.STRING);
            String build = (String) desc.getProperty("/megaengine/server/build/text()", XPathConstants.STRING);
            if (StringUtil.isNotEmpty(build)) {
                setBuildId(build);
                MegawareConstant.setValue("Megaware.BuildId", build);
            }
            // 버전 및 모듈 체크
            checkLicense(moduleType, version);

            succeeded = true;
        } catch (final MessageError me) {
            // Every failure is rethrown as an Error built by formatError, so a returned value is
            // always true.
            throw new Error(formatError(me));

        } catch (final Throwable e) {
            throw new Error(formatError(e));
        }
        return succeeded;
    }
}
