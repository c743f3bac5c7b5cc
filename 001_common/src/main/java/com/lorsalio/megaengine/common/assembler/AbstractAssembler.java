/*
 * Gives assembler subclasses one shared, class-level logger through a static accessor.
 */
package com.lorsalio.megaengine.common.assembler;

import com.lorsalio.megaengine.util.log.LoggerFactory;

import java.util.logging.Logger;

public abstract class AbstractAssembler {

	private final static Logger logger = LoggerFactory.getLogger(AbstractAssembler.class);

	public static Logger getLogger() {
		return logger;
	}	

}
