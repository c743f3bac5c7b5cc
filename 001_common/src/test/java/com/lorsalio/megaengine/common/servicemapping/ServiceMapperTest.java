package com.lorsalio.megaengine.common.servicemapping;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/** A service path maps to its wrapper path once; a second mapping of the same path is refused. */
class ServiceMapperTest {

	@Test
	void mapsServicePathToWrapperAndRefusesADuplicate() {
		ServiceMapper mapper = ServiceMapper.getInstance();
		mapper.addMappingModel("/orders/create", "/create");
		assertEquals("/create", mapper.get("/orders/create").getWrapperPath());
		assertThrows(IllegalStateException.class, () -> mapper.addMappingModelWithException("/orders/create", "/other"));
		assertThrows(NullPointerException.class, () -> mapper.addMappingModelWithException("/orders/x", ""));
		assertEquals("/create", mapper.get(MappingModelAssembler.create("/orders/create", null)).getWrapperPath());
	}
}
