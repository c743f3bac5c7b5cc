/*
 * Chooses a PKI implementation by issuerType and builds it from the same seven constructor
 * arguments. Known issuer names are instantiated by class name at run time through
 * ClassUtil.newInstance. Any other name gets the plain PkiInfo.
 */
package com.lorsalio.megaengine.util.pki;

import com.lorsalio.megaengine.util.classloader.ClassUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * PKIUtil을 상황에 맞게 생성시켜주는 펙토리 Class
 * 
 */
public class PKIFactory {

	/**
	 * Returns null when the user certificate is null or empty, before issuerType is examined.
	 * Otherwise issuerType must not be null, because equals is called on it. Matching is exact and
	 * case-sensitive.
	 */
	public static AbstractPkiInfo createPKI(String userCertificate, byte[] userPrivateKey, String privateKeyPassword, String signCertificate, byte[] signPrivateKey, String signPrivateKeyPassword,
			String issuerType) throws Exception {

		if (StringUtils.isEmpty(userCertificate)) {
			return null;
		}
		
		if (issuerType.equals("GPKI")) {
			// The Class array must match the target constructor's parameter types in order,
			// mirroring AbstractPkiInfo's constructor. The result is cast, so the loaded class has
			// to extend AbstractPkiInfo.
			return (AbstractPkiInfo) ClassUtil.newInstance(
					"com.lorsalio.megaengine.util.pki.gpki.GpkiInfo", //$NON-NLS-1$ 
					new Class[] { String.class, byte[].class, String.class, String.class, byte[].class, String.class, String.class }, 
					new Object[] { userCertificate, userPrivateKey, privateKeyPassword, signCertificate, signPrivateKey, signPrivateKeyPassword, issuerType });
		} else if (issuerType.equals("DreamSecurity")) {
			return (AbstractPkiInfo) ClassUtil.newInstance(
					"com.lorsalio.megaengine.util.pki.dreamsecurity.MagicInfo", //$NON-NLS-1$							
					new Class[] { String.class, byte[].class, String.class, String.class, byte[].class, String.class, String.class }, 
					new Object[] { userCertificate, userPrivateKey, privateKeyPassword, signCertificate, signPrivateKey, signPrivateKeyPassword, issuerType });
		} else if (issuerType.equals("Xecure")) {
			return (AbstractPkiInfo) ClassUtil.newInstance(
					"com.lorsalio.megaengine.util.pki.softforum.XecureInfo", //$NON-NLS-1$
					new Class[] { String.class, byte[].class, String.class, String.class, byte[].class, String.class, String.class }, 
					new Object[] { userCertificate, userPrivateKey, privateKeyPassword, signCertificate, signPrivateKey, signPrivateKeyPassword, issuerType });
		} else if (issuerType.equals("MegaESB")) {
			return (AbstractPkiInfo) ClassUtil.newInstance(
					"com.lorsalio.megaengine.util.pki.megaesb.MegaESBPkiInfo", //$NON-NLS-1$
					new Class[] { String.class, byte[].class, String.class, String.class, byte[].class, String.class, String.class }, 
					new Object[] { userCertificate, userPrivateKey, privateKeyPassword, signCertificate, signPrivateKey, signPrivateKeyPassword, issuerType });
		}else {
			return new PkiInfo( userCertificate,  userPrivateKey,  privateKeyPassword,  signCertificate, signPrivateKey, signPrivateKeyPassword,  issuerType);
		}
	}
}
