/*
 * Singleton registry of H2 Server objects keyed by name. The map is wrapped by
 * Collections.synchronizedMap, so each single call locks the map. A check with existServer
 * followed by getServer is still two separate locked calls.
 */
package com.lorsalio.megaengine.util.reference;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.h2.tools.Server;

public class H2ServerReference {
    private static final H2ServerReference instance = new H2ServerReference();
    /**
     * HashMap accepts a null name and null servers, so existServer can be true while getServer
     * returns null.
     */
    private Map<String, Server> serverMap = Collections.synchronizedMap(new HashMap<>());

    private H2ServerReference(){}

    public static H2ServerReference getInstance(){ return instance; }

    public void addServer(String name, Server server){
        serverMap.put(name, server);
    }

    public void removeServer(String name){
        serverMap.remove(name);
    }

    public Server getServer(String name){
        return serverMap.get(name);
    }

    public boolean existServer(String name){ return serverMap.containsKey(name); }

    public Set<String> getServerNames(){
        return new HashSet<>();
    }
}
