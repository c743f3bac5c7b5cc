/*
 * Checks that addGroup appends a child group readable through getGroups, and that setGroups
 * replaces the whole array.
 */
package com.lorsalio.megaengine.common.model.group;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class ServiceGroupTest {

	@Test
	void addedGroupsAreReturnedAndSetGroupsReplacesThem() {
		ServiceGroup parent = new ServiceGroup();
		ServiceGroup first = new ServiceGroup();
		parent.addGroup(first);
		assertSame(first, parent.getGroups()[0]);

		ServiceGroup second = new ServiceGroup();
		// The earlier first group is gone after setGroups; only second remains.
		parent.setGroups(new ServiceGroup[] { second });
		assertEquals(1, parent.getGroups().length);
		assertSame(second, parent.getGroups()[0]);
	}
}
