/*
 * Builds DB_PublicKey_Manager records in two ways: one holding only a certificate id, for lookups,
 * or one fully filled from a certificate string and its settings. In the full form the subject DN
 * and the validity dates are read from the parsed certificate rather than passed in. The private
 * key arrives as hex text and is stored as bytes, and the LDAP update flag becomes "Y" or "N".
 */
package com.lorsalio.megaengine.common.model.publickey;

import com.lorsalio.megaengine.util.date.DateUtil;
import com.lorsalio.megaengine.util.pki.PkiUtil;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.StringUtils;

public class DB_PublicKeyAssembler {

	/**
	 * Only certificateId is set and every other field stays null, so the result serves as a key
	 * rather than a complete record.
	 */
	public static DB_PublicKey_Manager createPublicKey(String certificateId) {
		final DB_PublicKey_Manager vo = new DB_PublicKey_Manager();
		vo.setCertificateId(certificateId);
		return vo;
	}

	public static DB_PublicKey_Manager createPublicKey(String certificateId, String serviceGroupId,
			String publicKeyId, String organizationName, String issuerType, String userCertificate,
			String userPrivateKeyHexa, String privateKeyPassword, String ldapHost, int ldapPort,
			boolean isUpdateByLdap) throws CertificateException, DecoderException {

		// If the certificate cannot be parsed, CertificateException is thrown before any object is
		// built, so a bad certificate never yields a half-filled record.
		final X509Certificate certificate = PkiUtil.generateX509Certificate(userCertificate);
		final String dn = certificate.getSubjectDN().getName();
		// Both dates are cut to day precision as "yyyy-MM-dd" text, so the time of day from
		// notBefore and notAfter is dropped.
		final String createdDate = DateUtil.getDateFormat(certificate.getNotBefore(), "yyyy-MM-dd");
		final String expireDate = DateUtil.getDateFormat(certificate.getNotAfter(), "yyyy-MM-dd");

		byte[] privateKeyBytes = null;
		// A null or empty hex string leaves the key as null. Malformed hex makes Hex.decodeHex
		// throw DecoderException instead.
		if (!StringUtils.isEmpty(userPrivateKeyHexa)) {
			privateKeyBytes = Hex.decodeHex(userPrivateKeyHexa.toCharArray());
		}

		final DB_PublicKey_Manager vo = new DB_PublicKey_Manager();
		vo.setCertificateId(certificateId);
		vo.setServiceGroupId(serviceGroupId);
		vo.setPublicKeyId(publicKeyId);
		vo.setOrganizationName(organizationName);
		vo.setIssuerType(issuerType);
		vo.setUserCertificate(userCertificate);
		vo.setUserPrivateKey(privateKeyBytes);
		vo.setPrivateKeyPassword(privateKeyPassword);
		vo.setLdapHost(ldapHost);
		vo.setLdapPort(ldapPort);
		vo.setDn(dn);
		vo.setCreatedDate(createdDate);
		vo.setExpireDate(expireDate);
		// The flag is stored as the text "Y" or "N", not as a boolean.
		vo.setIsUpdateByLdap(isUpdateByLdap ? "Y" : "N");

		return vo;
	}

}
