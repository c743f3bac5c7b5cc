package com.lorsalio.megaengine.common.runtime;

import com.lorsalio.megaengine.common.logger.LoggerHandler;
import com.lorsalio.megaengine.util.log.LoggerFactory;

import java.util.logging.Logger;

public abstract class AbstractRuntimeBuilder implements LoggerHandler {

    /**
     * The logger is static, so each constructor call or setLogger replaces it for every builder at
     * once.
     */
    private static Logger logger = null;

    public AbstractRuntimeBuilder() {
        logger = LoggerFactory.getLogger(AbstractRuntimeBuilder.class);
    }


    public AbstractRuntimeBuilder(Logger logger) {
        setLogger(logger);
    }


    public void setLogger(Logger logger) {
        AbstractRuntimeBuilder.logger = logger;
    }


    public Logger getLogger() {
        return logger;
    }


}
