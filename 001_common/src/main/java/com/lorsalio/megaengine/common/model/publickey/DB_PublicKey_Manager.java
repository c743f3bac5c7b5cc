/*
 * Serializable holder for one certificate entry. It carries the ids, the user certificate with its
 * private key bytes and password, a separate set of signing certificate, key and password, LDAP
 * host and port, and a DN with two date strings. DB_PublicKeyAssembler fills most fields from a
 * parsed certificate but never sets the three sign fields. Each field has a plain getter and
 * setter, and toString hides the passwords.
 */
package com.lorsalio.megaengine.common.model.publickey;

import java.io.Serializable;

public class DB_PublicKey_Manager implements Serializable {

	private static final long serialVersionUID = 2133468137833622001L;

	private String certificateId;

	private String serviceGroupId;

	private String publicKeyId;

	private String organizationName;

	private String issuerType;

	private String userCertificate;

	/**
	 * Raw key bytes. The assembler decodes them from hex, and the field is null when no key text
	 * was given.
	 */
	private byte[] userPrivateKey;

	private String privateKeyPassword;

	private String signCertificate;

	private byte[] signPrivateKey;
	
	private String signPrivateKeyPassword;

	private String ldapHost;

	/**
	 * Boxed, so it can hold null here even though the assembler always passes a primitive int.
	 */
	private Integer ldapPort;

	/**
	 * Subject DN text that the assembler takes from the certificate, not from the caller.
	 */
	private String dn;

	/**
	 * When built by the assembler, this holds the certificate's notBefore date as "yyyy-MM-dd"
	 * text. expireDate holds notAfter in the same form.
	 */
	private String createdDate;

	private String expireDate;

	/**
	 * Stored as the text "Y" or "N" rather than a boolean, matching what the assembler writes.
	 */
	private String isUpdateByLdap;

	public String getCertificateId() {
		return certificateId;
	}

	public void setCertificateId(String certificateId) {
		this.certificateId = certificateId;
	}

	public String getServiceGroupId() {
		return serviceGroupId;
	}

	public void setServiceGroupId(String serviceGroupId) {
		this.serviceGroupId = serviceGroupId;
	}

	public String getPublicKeyId() {
		return publicKeyId;
	}

	public void setPublicKeyId(String publicKeyId) {
		this.publicKeyId = publicKeyId;
	}

	public String getOrganizationName() {
		return organizationName;
	}

	public void setOrganizationName(String organizationName) {
		this.organizationName = organizationName;
	}

	public String getUserCertificate() {
		return userCertificate;
	}

	public void setUserCertificate(String userCertificate) {
		this.userCertificate = userCertificate;
	}

	/**
	 * Returns the stored array reference itself, so changes to its contents show through in this
	 * object.
	 */
	public byte[] getUserPrivateKey() {
		return userPrivateKey;
	}

	public void setUserPrivateKey(byte[] userPrivateKey) {
		this.userPrivateKey = userPrivateKey;
	}

	public String getPrivateKeyPassword() {
		return privateKeyPassword;
	}

	public void setPrivateKeyPassword(String privateKeyPassword) {
		this.privateKeyPassword = privateKeyPassword;
	}

	public String getSignCertificate() {
		return signCertificate;
	}

	public void setSignCertificate(String signCertificate) {
		this.signCertificate = signCertificate;
	}

	public String getLdapHost() {
		return ldapHost;
	}

	public void setLdapHost(String ldapHost) {
		this.ldapHost = ldapHost;
	}

	public Integer getLdapPort() {
		return ldapPort;
	}

	public void setLdapPort(Integer ldapPort) {
		this.ldapPort = ldapPort;
	}

	public String getDn() {
		return dn;
	}

	public void setDn(String dn) {
		this.dn = dn;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public String getExpireDate() {
		return expireDate;
	}

	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}

	public String getIsUpdateByLdap() {
		return isUpdateByLdap;
	}

	public void setIsUpdateByLdap(String isUpdateByLdap) {
		this.isUpdateByLdap = isUpdateByLdap;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getIssuerType() {
		return issuerType;
	}

	public void setIssuerType(String issuerType) {
		this.issuerType = issuerType;
	}

	public byte[] getSignPrivateKey() {
		return signPrivateKey;
	}

	public void setSignPrivateKey(byte[] signPrivateKey) {
		this.signPrivateKey = signPrivateKey;
	}

	public String getSignPrivateKeyPassword() {
		return signPrivateKeyPassword;
	}

	public void setSignPrivateKeyPassword(String signPrivateKeyPassword) {
		this.signPrivateKeyPassword = signPrivateKeyPassword;
	}

	/**
	 * Each password prints as "****" when set and as null otherwise. The byte arrays print through
	 * the default array toString, not their contents. organizationName and createdDate do not
	 * appear in the output.
	 */
	@Override
	public String toString() {
		return "DB_PublicKey_Manager [certificateId=" + certificateId + ", serviceGroupId=" + serviceGroupId
				+ ",publicKeyId=" + publicKeyId + ", issuerType=" + issuerType + ", userCertificate=" + userCertificate
				+ ", userPrivateKey=" + userPrivateKey + ", privateKeyPassword=" + (privateKeyPassword == null ? null : "****")
				+ ", signCertificate=" + signCertificate + ", signPrivateKey=" + signPrivateKey + ", signPrivateKeyPassword=" + (signPrivateKeyPassword == null ? null : "****") + ", ldapHost="
				+ ldapHost + ", ldapPort=" + ldapPort + ", dn=" + dn +", expireDate="
				+ expireDate + ", isUpdateByLdap=" + isUpdateByLdap + "]";
	}

}
