/*
 * Builds a Key tree from DB_Key rows with KeyAssembler, reads plain values and references back by
 * id, value and key, and turns a reference back into a row. A row whose type is not a known
 * NodeType makes assembly fail.
 */
package com.lorsalio.megaengine.common.key;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lorsalio.megaengine.common.model.key.DB_Key;
import com.lorsalio.megaengine.common.model.key.DB_KeyAssembler;

import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class KeyAssemblerTest {

	@Test
	void buildsValuesAndReferencesFromRows() throws Exception {
		// The root row has type KEY, id k1 and name users; the child rows below name k1 as their
		// parent.
		DB_Key root = DB_KeyAssembler.create(NodeType.KEY, "k1", null, "users", null, null);
		// LinkedHashSet keeps the children in insertion order.
		Set<DB_Key> children = new LinkedHashSet<DB_Key>();
		children.add(DB_KeyAssembler.create(NodeType.VALUE, "v1", "k1", "kim", null, null));
		children.add(DB_KeyAssembler.create(NodeType.REF_VALUE, "r1", "k1", null, Keys.ServiceGroup, "g1"));
		children.add(DB_KeyAssembler.create(NodeType.REF_VALUE, "r2", "k1", null, Keys.ServiceGroup, "g2"));
		root.setChildren(children);

		Key key = KeyAssembler.create(root);

		assertEquals("users", key.getName());
		assertEquals("kim", key.getValue("v1").getValue());
		// Lookup by key and value id finds r2, the reference whose value id is g2; the unknown g3
		// gives null.
		assertEquals("g2", key.getChildrenByValue(Keys.ServiceGroup, "g2").getValueId());
		assertNull(key.getChildrenByValue(Keys.ServiceGroup, "g3"));
		// Both references point to ServiceGroup, so lookup by key returns two entries.
		assertEquals(2, key.getChildrenByKey(Keys.ServiceGroup).size());
		// a row written back keeps the reference ids
		assertEquals(Keys.ServiceGroup, DB_KeyAssembler.create(key.getRefValue("r1")).getKeyId());
	}

	@Test
	void refusesAnUnknownChildType() {
		DB_Key root = DB_KeyAssembler.create(NodeType.KEY, "k1", null, "users", null, null);
		Set<DB_Key> children = new LinkedHashSet<DB_Key>();
		// The type string other matches no NodeType, which makes KeyAssembler throw
		// IllegalStateException.
		children.add(DB_KeyAssembler.create("other", "x", "k1", null, null, null));
		root.setChildren(children);

		assertThrows(IllegalStateException.class, () -> KeyAssembler.create(root));
	}
}
