/*
 * Hibernate physical naming strategy that lowercases table and column names and passes catalog,
 * schema and sequence names through unchanged.
 */
package com.lorsalio.megaengine.common.driver.impl;

import org.hibernate.boot.model.naming.Identifier;
import org.hibernate.boot.model.naming.PhysicalNamingStrategy;
import org.hibernate.engine.jdbc.env.spi.JdbcEnvironment;

public class LowercaseSnakePhysicalNamingStrategy implements PhysicalNamingStrategy {

	@Override
	public Identifier toPhysicalCatalogName(Identifier identifier, JdbcEnvironment jdbcEnvironment) {
		if(identifier == null) {
			return null;
		}
		return identifier;
	}

	@Override
	public Identifier toPhysicalSchemaName(Identifier identifier, JdbcEnvironment jdbcEnvironment) {
		if(identifier == null) {
			return null;
		}
		return identifier;
	}

	@Override
	public Identifier toPhysicalTableName(Identifier identifier, JdbcEnvironment jdbcEnvironment) {
		return convertToSnakeLowerCase(identifier);
	}

	@Override
	public Identifier toPhysicalSequenceName(Identifier identifier, JdbcEnvironment jdbcEnvironment) {
		return identifier;
	}

	@Override
	public Identifier toPhysicalColumnName(Identifier identifier, JdbcEnvironment jdbcEnvironment) {
		return convertToSnakeLowerCase(identifier);
	}

	/**
	 * Only lowercases the text and adds no underscores, so OrderItem becomes orderitem, while
	 * ORDER_ITEM becomes order_item.
	 */
	private Identifier convertToSnakeLowerCase(Identifier identifier) {
		String newName = identifier.getText().toLowerCase();
		return Identifier.toIdentifier(newName);
	}
}
