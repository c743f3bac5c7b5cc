package com.lorsalio.megaengine.common.driver.jco;

import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.log.LoggerFactory;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.ext.Environment;

import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Logger;

/**
 *
 * <p> Description: Jco Destination 객체에 대한 Registration/Delete를 수행하는 클래스
 * SAP 시스템에 접속하기 위한 정보를 담은 Destination에 대한 컨트롤러.
 */
public class JcoDestinationManager {

  private static Logger logger =
          LoggerFactory.getLogger(JcoDestinationManager.class);

  /**
   * The holder class is initialised on the first getInstance() call, and JVM class initialisation
   * makes that creation thread-safe.
   */
  private static class Singleton {

    // Holder 클래스 로딩 시점에 인스턴스를 생성한다.
    private static final JcoDestinationManager jcoDestMgr =
            new JcoDestinationManager();
  }

  /**
   * JcoDestinationManager Singleton Object.
   */
  public static JcoDestinationManager getInstance() {
    return Singleton.jcoDestMgr;
  }

  /**
   * Only names whose ping succeeded are kept here. TreeMap makes getDestNames return them in
   * sorted order.
   */
  TreeMap<String, Properties> destPropMap = null;

  /**
   * JcoDestinationManager 의 기본 생성자
   */
  private JcoDestinationManager() {

    this.destPropMap = new TreeMap<String, Properties>();
  }

  /**
   * DataSoueceProvider에 JcoDestination 정보를 등록.
   */
  public synchronized void createDestination(String destName, Properties destProp)
          throws JCoException {

    // A duplicate name fails before the provider is touched.
    if (destPropMap.containsKey(destName)) {
      throw new IllegalStateException("[" + destName
              + "] Destnation already registed...");
    }

    // 1) Get DataProvider
    JcoDestinationDataProvider jcoDestProvider =
            JcoDestinationDataProvider.getInstance();

    // Properties go to the provider first, because JCoDestinationManager.getDestination reads them
    // from there. If the ping fails, they stay in the provider but not in destPropMap. A retry
    // with the same name then passes the duplicate check and replaces them.
    try {
      // 2) Set Properties to DataProvider.
      jcoDestProvider.changeProperties(destName, destProp);

      // 3) Destination test.
      pingDestination(destName);

      logger.info("JcoDestination [" + destName + "] Attr Info ["
              + JCoDestinationManager.getDestination(destName).getAttributes()
              + "]");

    } catch (IllegalStateException providerAlreadyRegisteredException) {
      throw providerAlreadyRegisteredException;
    } catch (JCoException e) {
      Log.severe(logger, getClass(), "[JCoException] getJCoDestination", e);
      throw e;
    }

    // 4) Put Properties to TreeMap.
    destPropMap.put(destName, destProp);

  }

  /**
   * Remove Destination
   */
  public synchronized void removeDestination(String destName) {

    // An unknown name throws rather than being ignored.
    if (!destPropMap.containsKey(destName)) {
      throw new IllegalStateException("[" + destName
              + "] Destnation not found...");
    }
    /*
    * Destination의 Throughput을 제거하고
    * DataProvider에 삭제를 통보한다.
    */
    JCoDestination jCoDestination = null;
    try {
      jCoDestination = JCoDestinationManager.getDestination(destName);
      jCoDestination.removeThroughput();
      jCoDestination = null;

      // 1) Get DataProvider
      JcoDestinationDataProvider jcoDestProvider =
              JcoDestinationDataProvider.getInstance();
      // 2) DataProvider에 Properties 삭제를 통보.
      jcoDestProvider.fireDestinationDeletedEvent(destName);

      logger.warning("[" + destName + "] unregisterDestinationDataProvider success!!");

      // 3)TreeMap 에서 삭제
      destPropMap.remove(destName);

    } catch (JCoException e) {
      Log.severe(logger, getClass(), "[" + destName + "] JCoDestinationManager remove Error ", e);
    }

  }

  /**
   * BAPI / FM 조회 테스트
   */
  void executeCalls(String destName, String callFunctionName) {
    try {
      // Destination의 Repository에서 함수 메타데이터를 조회한다.
      JCoDestinationManager.getDestination(destName).getRepository().getFunction(callFunctionName);

    } catch (JCoException e) {
      e.printStackTrace();
      System.out.println("Execution on destination " + destName + " failed");
    }
  }

  /**
   * jco Destination 테스트
   */
  private void pingDestination(String destName) throws JCoException {

    JCoDestination dest =
            JCoDestinationManager.getDestination(destName);
    /*
     * Sends a ping to the back-end system.
     * This throws a JCoException if the destination
     * configuration is not usable.
     */
    dest.ping();
  }

  /**
   * Standalone check. It registers the provider itself and turns an already-registered provider
   * into an Error.
   */
  public static void main(String[] args) {
    String destName1 = "MEGA_AS";
    String destName2 = "MEGA_TO";

    /*
     * Register destination data provider...
     */
    JcoDestinationDataProvider jcoProvider = null;
    try {
      jcoProvider = JcoDestinationDataProvider.getInstance();
      Environment.registerDestinationDataProvider(jcoProvider);
    } catch (IllegalStateException providerAlreadyRegisteredException) {
      /*
       * A destination data provider was already registered with the JCo
       * Environment.
       */
      throw new Error(providerAlreadyRegisteredException);
    }
    JcoDestinationManager test = JcoDestinationManager.getInstance();
    try {
      test.createDestination(destName1, getDestinationPropertiesTest());
      test.createDestination(destName2, getDestinationPropertiesTest());

    } catch (JCoException e1) {
      e1.printStackTrace();
    }

    try {
      test.pingDestination(destName1);
      test.pingDestination(destName2);
    } catch (JCoException e) {
      e.printStackTrace();
    }
  }

  /**
   * 접속에 필요한 시스템 정보 세팅
   */
  private static Properties getDestinationPropertiesTest() {

    Properties connectProperties = new Properties();

    connectProperties.setProperty("jco.client.ashost", "appserver");
    connectProperties.setProperty("jco.client.sysnr", "00");
    connectProperties.setProperty("jco.client.client", "000");
    connectProperties.setProperty("jco.client.user", "JCOTESTER");
    connectProperties.setProperty("jco.client.passwd", "JCOTESTERSPASSWORD");
    connectProperties.setProperty("jco.client.lang", "en");

    return connectProperties;
  }

  /**
   * 현재 등록된 JCO Destination 명을 Array로 리턴
   */
  public String[] getDestNames() {
    // The constructor always sets destPropMap, so the result is an empty array, not null, when
    // nothing is registered.
    String[] destNames = null;
    synchronized (this) {
      if (destPropMap != null) {
        destNames =
                destPropMap.keySet().toArray(new String[destPropMap.size()]);
      }
    }
    return destNames;
  }

  /**
   * Destination의 최대 Connection 수 와 사용중인 Connection 수 Array로 리턴
   * @return [activeConn, maxConn]
   */
  public int[] getJcoDestination(String dstName) {
    // For example, 3 used connections with a peak limit of 10 gives {3, 10}. The result is null
    // for an unknown name or on JCoException.
    if (destPropMap.containsKey(dstName)) {
      try {
        JCoDestination dest =
                JCoDestinationManager.getDestination(dstName);
        int maxConn = dest.getPeakLimit();
        int activeConn = dest.getMonitor().getUsedConnectionCount();
        return new int[] { activeConn, maxConn };
      } catch (JCoException e) {
        logger.warning(e.getMessage());
      }
    }
    return null;
  }

  /**
   * JcoDestinations 목록을 Clear한다.
   */
  void clearDestinationMap() {
    // Only this map is cleared. The provider's storage and JCo's own destinations are left as they
    // are.
    this.destPropMap.clear();
  }
}
