/*
 * Maps a local system code to the system codes registered under it, and returns the merged codes
 * for several local codes at once. Additions go through a synchronized method that keeps each list
 * free of duplicates. Reads run unlocked over the concurrent map and its synchronized lists.
 */
package com.lorsalio.megaengine.common.interfaceMeta;

import com.lorsalio.megaengine.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BatchSysCdMetaManager {

    private Map<String, List<String>> sysCdMetaMap = null;

    private static class Singleton {
        private static final BatchSysCdMetaManager instance = new BatchSysCdMetaManager();
    }

    private BatchSysCdMetaManager() {
        sysCdMetaMap = new ConcurrentHashMap<String, List<String>>();
    }

    /**
     * 
     * @return
     *
     */
    public static BatchSysCdMetaManager getInstance() {
        return Singleton.instance;
    }

    /**
     * 
     * @param localSysCd
     * @param sysCd
     * @throws ClassNotFoundException
     *
     */
    public synchronized void addSysCdMetaData(String localSysCd, String sysCd) throws ClassNotFoundException {
        // Blank codes are ignored. The check-then-add steps rely on the method being synchronized,
        // so two threads cannot both miss the key or add the same code twice.
        if (StringUtil.isNotEmpty(localSysCd) && StringUtil.isNotEmpty(sysCd)) {
            if (sysCdMetaMap.containsKey(localSysCd)) {
                if (!sysCdMetaMap.get(localSysCd).contains(sysCd)) {
                    sysCdMetaMap.get(localSysCd).add(sysCd);
                }
            } else {
                List<String> sysCdList = Collections.synchronizedList(new ArrayList<String>());
                sysCdList.add(sysCd);
                sysCdMetaMap.put(localSysCd, sysCdList);
            }
        }
    }

    /**
     * 
     * @param localSysCds
     * @return
     *
     */
    public ArrayList<String> getSysCdList(String[] localSysCds) {

        // Null or empty input returns null, while codes that match nothing return an empty list.
        if (localSysCds == null || localSysCds.length < 1) {
            return null;
        }

        ArrayList<String> findSysList = new ArrayList<>();

        // Codes are concatenated in argument order, and duplicates across local codes are kept:
        // with A→[X,Y] and B→[Y], {"A","B","C"} gives [X,Y,Y].
        for (String localSysCd : localSysCds) {
            if (sysCdMetaMap.containsKey(localSysCd)) {
                List<String> sysCdList = sysCdMetaMap.get(localSysCd);

                if (sysCdList.size() > 0) {
                    findSysList.addAll(sysCdList);
                }
            }
        }

        return findSysList;

    }

}
