package com.lorsalio.megaengine.common.runtime;

import com.lorsalio.megaengine.common.logger.LoggerHandler;
import com.lorsalio.megaengine.util.log.LoggerFactory;

import java.util.logging.Logger;

public abstract class AbstractRuntimeBuilder implements LoggerHandler {

    /**
     * The logger belongs to each builder, so a constructor call or setLogger replaces it only for
     * that builder.
     */
    private Logger logger = null;

    public AbstractRuntimeBuilder() {
        logger = LoggerFactory.getLogger(AbstractRuntimeBuilder.class);
    }


    public AbstractRuntimeBuilder(Logger logger) {
        setLogger(logger);
    }


    public void setLogger(Logger logger) {
        this.logger = logger;
    }


    public Logger getLogger() {
        return logger;
    }


}
