/*
 * Gives subclasses static access to the driver registered under the name "Metadata" and to its
 * key/value map. A missing driver and an empty map are both reported as null, so callers need only
 * a null check. A driver of any other type under that name is a configuration error and raises
 * IllegalStateException.
 */
package com.lorsalio.megaengine.common.metadata;

import com.lorsalio.megaengine.common.driver.Driver;
import com.lorsalio.megaengine.common.driver.DriverBase;
import com.lorsalio.megaengine.common.driver.impl.MetadataDriver;
import com.lorsalio.megaengine.util.log.LoggerFactory;

import java.util.Map;
import java.util.logging.Logger;

/**
 * 메타 정보 추출 기반 클래스
 **/
public abstract class AbstractMetadata {
    
    protected static Logger logger = LoggerFactory.getLogger(AbstractMetadata.class);
    
    /**
     ** 메타 드라이버 얻기
     **/
    protected static MetadataDriver getMetadataDriver(){
        // The lookup goes through the DriverBase singleton on every call, so the result follows
        // whatever driver is registered at that moment.
        Driver driver = DriverBase.getInstance().getDriver("Metadata");
        if(driver == null){
            return null;
        }else{
            if(driver instanceof MetadataDriver){
                return (MetadataDriver)driver;
            }else{
                throw new IllegalStateException("Driver is not MetadataDriver. driverClass=" + driver.getClass());
            }
        }
        
    }
    
    /**
     ** Metadata Map 얻기 (비어 있으면 null)
     **/
    @SuppressWarnings({ "unchecked" })
    protected static Map<String,String> getMetadataMap() {

        MetadataDriver driver = getMetadataDriver();
        if(driver == null){
            return null;
        }else{
            Map<String,String> map = driver.getMetadataMap();
            // An empty map is reported as null, the same as no map, so "no metadata" looks the
            // same either way.
            if(map != null && map.size() != 0){
                return map;
            }else{
                return null;
            }            
        }
    }

}
