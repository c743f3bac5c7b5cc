/*
 * Keeps a process-wide map from service path to MappingModel, where each model pairs that path
 * with a wrapper path. The add methods validate both paths, build the model through
 * MappingModelAssembler and store it with put, which refuses a service path already present. The
 * addMappingModel overloads log failures instead of throwing, while addMappingModelWithException
 * passes them to the caller.
 */
package com.lorsalio.megaengine.common.servicemapping;

import com.lorsalio.megaengine.common.container.ContainerInfo;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.log.LoggerFactory;
import com.mobicware.framework.container.Container;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * ServicePath와 WrapperPath의 매핑정보를 관리한다.
 * 
 */
public class ServiceMapper {

	private Logger logger = LoggerFactory.getLogger(this.getClass());
	
	private static ServiceMapper instance = new ServiceMapper();

	private Map<String, MappingModel> mappingModelMap;

	private ServiceMapper() {
		mappingModelMap =  Collections.synchronizedMap(new HashMap<String, MappingModel>());
	}

	public static ServiceMapper getInstance() {
		return instance;
	}
	
	/**
	 * Container 이름과 wrapperPath로 ServicePath를 만들어 매핑정보를 추가한다.
	 * 
	 * @param wrapperPath
	 */
	public void addMappingModel(Container container, String wrapperPath) {
		try {
			String containerName = ContainerInfo.getContainerName(container);
			if (containerName == null || containerName.length() == 0) {
				throw new NullPointerException("Container name is null.");
			}
			
			// Example: a container named sample with wrapperPath /svc maps /sample/svc to /svc; a
			// wrapperPath without a leading slash would be joined directly onto the name.
			String servicePath = "/" + containerName + wrapperPath;
			addMappingModelWithException(servicePath, wrapperPath);
		} catch (Exception ex) {
			Log.severe(logger, this.getClass(), "Error in addServiceMapper.", ex);
		}
	}
	
	public void addMappingModel(String servicePath, String wrapperPath){
		try{
			addMappingModelWithException(servicePath, wrapperPath);
		} catch (Exception ex){
			Log.severe(logger, this.getClass(), "Error in addServiceMapper.", ex);
		}
	}
	
	public void addMappingModelWithException(String servicePath, String wrapperPath) throws Exception{
		if (servicePath == null || servicePath.length() == 0) {
			throw new NullPointerException("servicePath is null.");
		}
		
		if (wrapperPath == null || wrapperPath.length() == 0) {
			throw new NullPointerException("wrapperPath is null.");
		}
		
		MappingModel model = MappingModelAssembler.create(servicePath, wrapperPath);
		put(model);
		
		Log.fine(logger, this.getClass(), "Service MappingModel added. " + model.toString());
	}
	
	public void put(MappingModel model) {
		if (model == null) {
			throw new NullPointerException("MappingModel is null.");
		}

		// A duplicate raises IllegalStateException rather than replacing the existing model, so
		// registering a path again needs destory first.
		if (mappingModelMap.containsKey(model.getServicePath())) {
			throw new IllegalStateException("Already exist servicePath. " + model.toString());
		}

		mappingModelMap.put(model.getServicePath(), model);
	}
	
	/**
	 * Returns null when no model has this service path.
	 */
	public MappingModel get(String key) {
		return mappingModelMap.get(key);
	}
	
	public MappingModel get(MappingModel model) {
		if (model == null) {
			throw new NullPointerException("MappingModel is null.");
		}

		return get(model.getServicePath());
	}
	
	/**
	 * Empties the map, after which every path can be added again.
	 */
	public void destory() {
		if (mappingModelMap != null) {
			mappingModelMap.clear();
		}
	}

}
