/*
 * Holds one process-wide, eagerly created map from a name to a Hibernate SessionFactory, so any
 * code can register, find or remove a factory by name. The backing HashMap has no synchronization,
 * adding under an existing name replaces the earlier factory, and the two list methods return new
 * copies, so changing them does not change the registry.
 */
package com.lorsalio.megaengine.common.hibernate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.SessionFactory;

public class SessionFactoryReference {
    
    /**
     * Created when the class loads; the private constructor keeps this the only instance.
     */
    private static SessionFactoryReference instance = new SessionFactoryReference();
    private Map<String,SessionFactory> sessionFactoryMap;

    private SessionFactoryReference() {        
        this.sessionFactoryMap = new HashMap<String,SessionFactory>();
    }

    public static SessionFactoryReference getInstance() {
        return SessionFactoryReference.instance;
    }

    public void addSessionFactory(String name, SessionFactory sessionFactory) {
        sessionFactoryMap.put(name, sessionFactory);
    }
    
    public void removeSessionFactory(String name) {
        sessionFactoryMap.remove(name);
    }
    
    public SessionFactory getSessionFactory(String name) {
        return sessionFactoryMap.get(name);
    }
    
    public List<SessionFactory> getSessionFactories() {
        // Returns a snapshot copy; the order follows the HashMap and is not the registration
        // order.
        return new ArrayList<SessionFactory>(sessionFactoryMap.values());
    }
    
    public List<String> getSessionFactoryNames(){
        return new ArrayList<String>(sessionFactoryMap.keySet());
    }
    
    public boolean existSessionFactory(String name) {        
        return sessionFactoryMap.containsKey(name);
    }
}
