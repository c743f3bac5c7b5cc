/*
 * Creates a MappingModel holding the given service path and wrapper path, without checking either.
 */
package com.lorsalio.megaengine.common.servicemapping;

public class MappingModelAssembler {
	public static MappingModel create(String servicePath, String wrapperPath){
		MappingModel vo = new MappingModel();
		vo.setServicePath(servicePath);
		vo.setWrapperPath(wrapperPath);
		return vo;
	}
	

}
