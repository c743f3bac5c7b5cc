/*
 * Maps a single BLOB column to an InputStream for Hibernate. Reads hand back the column's Blob
 * binary stream, or null for SQL NULL. Writes drain the given stream into a byte array and bind it
 * as a Blob made by the session's LobCreator. The copy, cache and merge hooks pass the value
 * through unchanged.
 */
package com.lorsalio.megaengine.common.ormapper.types;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;

import org.apache.commons.io.IOUtils;
import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.usertype.UserType;

public class StreamBlobType implements UserType {

	@Override
	public Object assemble(Serializable cached, Object owner)
			throws HibernateException {
		return cached;
	}

	@Override
	public Object replace(Object original, Object target, Object owner)
			throws HibernateException {
		return original;
	}

	@Override
	public int[] sqlTypes() {
		return new int[] { Types.BLOB };
	}

	@Override
	public Class returnedClass() {
		return Blob.class;
	}

	@Override
	public boolean equals(Object x, Object y) {
		// Reference identity only, so two distinct streams with equal content still compare
		// unequal.
		return x == y;
	}

	@Override
	public int hashCode(Object value) throws HibernateException {
		return Arrays.hashCode((byte[]) value);
	}

	@Override
	public Object nullSafeGet(ResultSet resultSet, String[] names, SharedSessionContractImplementor session, Object owner)
			throws HibernateException, SQLException {
		// Only the first column name is read, matching the single BLOB entry returned by sqlTypes.
		Blob blob = resultSet.getBlob(names[0]);
		if (blob == null) {
			return null;
		}
		return blob.getBinaryStream();
	}

	@Override
	public void nullSafeSet(PreparedStatement statement, Object value, int index, SharedSessionContractImplementor session)
			throws HibernateException, SQLException {
		try {
			// A null value binds SQL NULL typed as BLOB; otherwise the stream is read to its end,
			// so it is exhausted once this call returns.
			if (value == null) {
				statement.setNull(index, Types.BLOB);
			} else {
				// the whole stream, as available() counts only what can be read without blocking
				statement.setBlob(index, Hibernate.getLobCreator(session)
						.createBlob(IOUtils.toByteArray((InputStream) value)));
			}
		} catch (IOException ie) {
			// A read failure on the stream surfaces as a HibernateException with the IOException
			// as its cause.
			throw new HibernateException(ie);
		}
	}

	@Override
	public Object deepCopy(Object value) {
		// Returns the same instance; no copy of the stream is made.
		return value;
	}

	@Override
	public boolean isMutable() {
		return true;
	}

	@Override
	public Serializable disassemble(Object value) throws HibernateException {
		return (Serializable) value;
	}
}
