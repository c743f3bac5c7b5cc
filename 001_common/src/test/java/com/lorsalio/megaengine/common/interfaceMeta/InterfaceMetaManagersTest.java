/*
 * Checks InterfaceMetaObserver and the singleton managers that hold interface lookups. These are
 * the system codes per key, legacy ids per system, org interface and batch entries, and
 * application meta with its loaded classes. The managers are process-wide singletons, so entries
 * added here stay for later tests in the same JVM.
 */
package com.lorsalio.megaengine.common.interfaceMeta;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorsalio.megaengine.common.interfaceApp.AppMetaManager;
import com.lorsalio.megaengine.common.legacy.InterfaceMananger;
import com.lorsalio.megaengine.common.legacy.LegacyInterfaceManager;
import com.lorsalio.megaengine.common.model.appmeta.DB_AppMeta;
import com.lorsalio.megaengine.common.organization.OrganizationInterfaceManager;
import com.lorsalio.megaengine.util.classloader.CustomClassLoader;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Interface meta through the observer, and the code/id maps the interface loaders fill. */
class InterfaceMetaManagersTest {

	@Test
	void observerHandsOutClonesCarryingTheRequestCodes() throws Exception {
		InterfaceMeta meta = new InterfaceMeta();
		meta.setMetaValue("ifId", "IF001");
		meta.setMetaValue("reqOrgCd", "ORG0");
		meta.setRelatedMetaValue("USERDEFINED", "lineSeparator", "\\n");
		// The stub's own getCloneIFMeta returns null, so the non-null clones checked below come
		// from getIFMeta through the observer.
		InterfaceMetaObserver.getInstance().setInterfaceMeta(new InterfaceMananger() {
			public InterfaceMeta getIFMeta(String ifId) {
				return "IF001".equals(ifId) ? meta : null;
			}
			public InterfaceMeta getCloneIFMeta(String ifId, String reqOrgSysCd, String channelId) {
				return null;
			}
		});

		InterfaceMeta clone = InterfaceMetaObserver.getInstance().getCloneIFMeta("IF001", "ORG1", "SYS1");
		assertEquals("ORG1", clone.getMetaValue("reqOrgCd"));
		assertEquals("SYS1", clone.getMetaValue("reqSysCd"));
		// The stored meta keeps ORG0, so the observer changed a copy and not the shared instance.
		assertEquals("ORG0", meta.getMetaValue("reqOrgCd"));
		assertEquals("\\n", clone.getRelatedMetaValue("USERDEFINED", "lineSeparator"));
		// An empty org code leaves the stored reqOrgCd in place instead of overwriting it.
		assertEquals("ORG0", InterfaceMetaObserver.getInstance().getCloneIFMeta("IF001", "", null).getMetaValue("reqOrgCd"));
		assertNull(InterfaceMetaObserver.getInstance().getCloneIFMeta("IF404", "ORG1", "SYS1"));
		assertNull(InterfaceMetaObserver.getInstance().getIFMeta(""));
	}

	@Test
	void codeMapsKeepOneEntryPerKey() throws Exception {
		BatchSysCdMetaManager sysCds = BatchSysCdMetaManager.getInstance();
		sysCds.addSysCdMetaData("L1", "S1");
		sysCds.addSysCdMetaData("L1", "S1");
		sysCds.addSysCdMetaData("L1", "S2");
		sysCds.addSysCdMetaData("L2", "S1");
		// L1 yields S1 once despite being added twice, then S2. The unknown L9 adds nothing, and
		// L2 adds S1 again, so duplicates across keys are kept in request order.
		assertEquals(List.of("S1", "S2", "S1"), sysCds.getSysCdList(new String[] { "L1", "L9", "L2" }));
		// An empty key array gives null, not an empty list.
		assertNull(sysCds.getSysCdList(new String[0]));

		LegacyInterfaceManager legacy = LegacyInterfaceManager.getInstance();
		legacy.addLegacyIfId("ORGSYS", "OLD1", "IF001");
		legacy.addLegacyIfId("ORGSYS", "OLD2", "IF002");
		assertEquals("IF002", legacy.getLegacyIfIdByReqSysCd("ORGSYS").get("OLD2"));
		assertTrue(legacy.removeLegacyIfIdMeta("ORGSYS", "OLD1"));
		// A second removal of the same legacy id reports false.
		assertFalse(legacy.removeLegacyIfIdMeta("ORGSYS", "OLD1"));
		assertFalse(legacy.hasIFMetaBySysCd(null));

		OrganizationInterfaceManager orgs = OrganizationInterfaceManager.getInstance();
		orgs.addIfIdInfo("ORG1", "P1", "IF001");
		orgs.addIfIdInfo("ORG1", "P2", "IF001");
		orgs.addIfIdInfo("ORG1", "P3", "IF003");
		// Removing by interface id drops both P1 and P2, which map to IF001, leaving only P3.
		assertTrue(orgs.removeIfIdInfo2("ORG1", "IF001"));
		assertEquals(1, orgs.getIfInfoByReqOrgCd("ORG1").size());
		orgs.addBatchInfo("ORG1", "FILE01", "IF010");
		assertEquals("IF010", orgs.getBatchInfo("ORG1", "FILE01"));
		assertNull(orgs.getBatchInfo("ORG1", "FILE99"));
		assertTrue(orgs.removeBatchInfo("ORG1", "FILE01"));
		assertFalse(orgs.hasBatchInfoByOrgCd(""));
	}

	@Test
	void appMetaLoadsTheClassItNamesAndUnloadsItOnRemove() throws Exception {
		// the loader's class folder is fixed in its constructor; point it at the test classes
		File classes = new File(getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
		// The private field is overwritten on the singleton, so the changed folder stays in effect
		// for anything else using the loader.
		Field folder = CustomClassLoader.class.getDeclaredField("findCustomFilePath");
		folder.setAccessible(true);
		folder.set(CustomClassLoader.getInstance(), classes.getPath());

		DB_AppMeta appMeta = new DB_AppMeta();
		appMeta.setClassName(getClass().getName());
		appMeta.setInputParam(InterfaceMeta.class.getName());
		appMeta.setJndiName("java:app/svc");
		AppMetaManager apps = AppMetaManager.getInstance();
		// the input class is not in the folder: nothing is registered
		assertThrows(ClassNotFoundException.class, () -> apps.addAppMetaData("SVC1", appMeta));
		// The failed add left no partial entry behind.
		assertNull(apps.getAppMetaDate("SVC1"));

		appMeta.setInputParam(getClass().getName());
		apps.addAppMetaData("SVC1", appMeta);
		assertSame(getClass(), apps.getClazz("SVC1"));
		assertEquals("java:app/svc", apps.getJndiName("SVC1"));
		// The trailing comma adds no entry; one class name gives one class.
		assertEquals(1, apps.getParamClazz(getClass().getName() + ",").length);

		apps.removeAppMetaData("SVC1");
		// After removal, looking up the class fails instead of returning a cached one.
		assertThrows(ClassNotFoundException.class, () -> apps.getClazz("SVC1"));
	}
}
