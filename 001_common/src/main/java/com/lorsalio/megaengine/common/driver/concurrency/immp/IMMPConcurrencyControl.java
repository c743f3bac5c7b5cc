/*
 * Cluster-wide lock over the peers listed by Immp: a node takes a key only after asking each
 * participant whether that peer holds the key or started trying for it earlier. lockMap holds the
 * keys this node has granted, and tryLockMap holds the keys whose attempt is in progress; both map
 * a lock key to a millisecond time. lock sends a request event to each participant, and the
 * receiving side answers from onService using its own two maps. start must run before lock, unlock
 * or onService, because it creates the maps and registers this object as the service listener.
 */
package com.lorsalio.megaengine.common.driver.concurrency.immp;

import com.lorsalio.megaengine.common.driver.concurrency.AbstratcConcurrencyControl;
import com.lorsalio.megaengine.util.constant.MegawareConstant;
import com.mobicware.immp.Immp;
import com.mobicware.immp.ImmpException;
import com.mobicware.immp.Participant;
import com.mobicware.immp.ServiceListener;
import com.mobicware.immp.event.RequestEvent;
import com.mobicware.immp.event.ResponseEvent;
import com.mobicware.process.event.Event;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

public class IMMPConcurrencyControl extends AbstratcConcurrencyControl implements ServiceListener
{
    final public static String LISTENER_NAME = "IMMPConcurrencyControl";
    
    final public static String LOCK_KEY_NAME = "lockKey";
    
    final public static String TRYING_TIME = "tryingTime";
    
    final public static String HAS_LOCK_NAME = "hasLock";
    
    final public static String NODE_NAME = "nodeName";
    
    /**
     * Keys locked by this node, each mapped to the time the lock was granted; unlock removes them.
     */
    Map<String, Long> lockMap;
    /**
     * Keys with a lock attempt in progress, each mapped to the attempt's start time, which is sent
     * to peers and compared in their onService.
     */
    Map<String, Long> tryLockMap;

    @Override
    public void start()
        throws Exception
    {
        Immp.getInstance().addServiceListener(this);
        
        lockMap = new ConcurrentHashMap<String, Long>();
        tryLockMap = new ConcurrentHashMap<String, Long>();
    }

    @Override
    public void stop()
        throws Exception
    {
        Immp.getInstance().removeServiceListener(this);
        
        lockMap.clear();
        tryLockMap.clear();
    }
    

    @Override
    public void register(String lockKey)
    {
        // Do nothing..
    }

    @Override
    public void unregister(String lockKey)
    {
        // Do nothing..
    }

    @Override
    public boolean lock(String lockKey)
    {
        getLogger().log(Level.FINE, "Try lock! Lock key='"+lockKey+"'");
        
        if (lockMap.containsKey(lockKey))
        {
            getLogger().log(Level.FINE, "Lock is aleady locked in local Map! Lock key='"+lockKey+"'");
            return false;
        }
        
        long tryingTimelimmis = System.currentTimeMillis();
        
        // putIfAbsent lets only one local caller per key proceed. A second concurrent caller gets
        // false at once instead of also polling the peers.
        if (tryLockMap.putIfAbsent(lockKey, tryingTimelimmis) != null)
        {
            getLogger().log(Level.FINE, "Trying lock in local Map! Lock key='"+lockKey+"'");
            return false;
        }
        
        try
        {
            // With no participant list, polling is skipped and the key is granted locally.
            List<Participant> participants = Immp.getInstance().getParticipants();
            if (participants != null)
            {
                RequestEvent requestEvent = new RequestEvent();
                requestEvent.setListenerName(LISTENER_NAME);
                requestEvent.setAttribute(LOCK_KEY_NAME, lockKey);
                requestEvent.setAttribute(TRYING_TIME, Long.toString(tryingTimelimmis));
                // The node name is sent as a string so the receiver can break equal-time ties by
                // string comparison.
                requestEvent.setAttribute(NODE_NAME, String.valueOf(MegawareConstant.getNode()));
                
                String nodeName = null;
                ResponseEvent responseEvent = null;
                for(int i=0; i<participants.size(); i++)
                {
                    try
                    {
                        Participant participant = participants.get(i);
                        nodeName = participant.getNodeName();
                        
                        try
                        {
                            // An unreachable or timed-out node is skipped by the catches below, so
                            // it counts as not holding the key.
                            responseEvent = (ResponseEvent)Immp.getInstance().service(nodeName, requestEvent);
                        }catch(ImmpException.NotConnectedImmpException nc)
                        {
                            getLogger().log(Level.FINE, "Not connected to node! Lock key='"+lockKey+"'");
                            continue;
                        }catch(ImmpException.InvokeTimeoutImmpException to)
                        {
                            getLogger().log(Level.FINE, "Connect time out! Lock key='"+lockKey+"'");
                            continue;
                        }
                        
                        // A missing hasLock attribute is treated like no. A single yes from any
                        // participant ends the attempt with false.
                        String hasLock = (String)responseEvent.getAttribute(HAS_LOCK_NAME);
                        if ("yes".equalsIgnoreCase(hasLock))
                        {
                            getLogger().log(Level.FINE, "Lock is aleady registerd in remote Map! Lock key='"+lockKey+"' "+responseEvent.toString());
                            return false;
                        }
                    }catch(Throwable e)
                    {
                        // Any other failure for one participant is logged and the loop moves on to
                        // the next one, again counting that node as not holding the key.
                        getLogger().log(Level.FINE, "Throw exceptions! Lock key='"+lockKey+"'", e);
                    }
                }
            }
            
            // 대상 node가 없거나 접속이 안될 때는   
            if (lockMap.putIfAbsent(lockKey, System.currentTimeMillis()) != null)
            {
                // The key is checked again here because another local call can finish and grant
                // the key after the containsKey check above but before this call entered
                // tryLockMap.
                getLogger().log(Level.FINE, "Lock is aleady locked in local Map! Lock key='"+lockKey+"'");
                return false;
            }
            
            getLogger().log(Level.FINE, "Lock key is lock completed! Lock key='"+lockKey+"'");
            
            return true;
        }finally
        {
            // The try entry is removed only after lockMap has been updated, so a peer asking in
            // between still finds the key in one of the two maps. onService relies on this when it
            // finds that an attempt has vanished.
            tryLockMap.remove(lockKey);
        }
    }

    @Override
    public boolean unlock(String lockKey)
    {
        getLogger().log(Level.FINE, "Try Unlock key! Lock key='"+lockKey+"'");
        
        // Removal does not check which caller took the lock; false only means the key was not held
        // on this node.
        Long l = lockMap.remove(lockKey);
        if (l == null)
        {
            return false;
        }
        
        return true;
    }

    @Override
    public String getListenerName()
    {
        return LISTENER_NAME;
    }

    @Override
    public Event onService(Event request)
    {
        String lockKey = (String)request.getAttribute(LOCK_KEY_NAME);
        
        ResponseEvent responseEvent = new ResponseEvent();
        // The answer defaults to no, which is also the reply for a null or blank key.
        responseEvent.setAttribute(HAS_LOCK_NAME, "no");
        
        if ((lockKey != null) && (lockKey.trim().length() > 0))
        {
            // A granted key answers yes regardless of the times.
            if (lockMap.containsKey(lockKey))
            {
                responseEvent.setAttribute(HAS_LOCK_NAME, "yes");
            }
            else if (tryLockMap.containsKey(lockKey))
            {
                // The earlier attempt wins: requester time 1000 against ours 1005 answers no,
                // requester 1010 answers yes. Equal times go to the smaller node name.
                long time = Long.parseLong((String)request.getAttribute(TRYING_TIME));
                // The time is read again rather than trusting the containsKey above, because the
                // local attempt may finish between the two reads.
                Long trying = tryLockMap.get(lockKey);
                
                // An attempt that ended meanwhile counts only if it was granted.
                if ((trying == null) ? !lockMap.containsKey(lockKey) : (time < trying.longValue() || (time == trying.longValue()
                        && String.valueOf(request.getAttribute(NODE_NAME)).compareTo(String.valueOf(MegawareConstant.getNode())) <= 0)))
                {
                    //// OK.. 중복 지를 해도 되는 상태
                }
                else
                {
                    responseEvent.setAttribute(HAS_LOCK_NAME, "yes");
                }
                
            }
            
        }
        
        return responseEvent;
    }
}
