/*
 * Looks up X.509 certificates in an LDAP directory and turns them into Java certificate or
 * public-key objects. Each public lookup goes through searchDn, which opens a new plain LDAP
 * connection for the call, binds, reads only the entry named by the DN, and returns one attribute
 * or null. The caller then parses that attribute's bytes with an X.509 CertificateFactory.
 * searchDn's finally block closes the cursor, unbinds and closes the connection, so no LDAP
 * resource is kept between calls.
 */
package com.lorsalio.megaengine.util.ldap;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.apache.directory.api.ldap.model.cursor.CursorException;
import org.apache.directory.api.ldap.model.cursor.EntryCursor;
import org.apache.directory.api.ldap.model.entry.Attribute;
import org.apache.directory.api.ldap.model.entry.Entry;
import org.apache.directory.api.ldap.model.exception.LdapException;
import org.apache.directory.api.ldap.model.message.SearchScope;
import org.apache.directory.api.util.Base64;
import org.apache.directory.ldap.client.api.LdapConnection;
import org.apache.directory.ldap.client.api.LdapNetworkConnection;

public class LdapUtil {

    /**
     * Matches every entry; combined with OBJECT scope the search returns only the base DN's own
     * entry, or nothing if it does not exist.
     */
    static final String               searchFilter                   = "(objectclass=*)";
    /**
     * The ";binary" transfer option asks the server for the attribute as raw bytes, which
     * CertificateFactory can parse directly.
     */
    static final String                 USERCERTIFICATE_EntryKeyName = "userCertificate;binary";
    static final String                 SIGNCERTIFICATE_EntryKeyName = "signCertificate;binary";
    

    /**
     * Returns the public key of the user certificate, or null when the entry or its
     * userCertificate attribute is absent; certificate parse and LDAP failures propagate as
     * exceptions.
     */
    public static PublicKey searchPublicKeyByLdap(String ldapHost, int ldapPort, String baseDn) 
    throws CertificateException, LdapException, CursorException {
        X509Certificate x509 = searchUserCertificateByLdap(ldapHost, ldapPort, baseDn);
        if (x509 != null) {
            return x509.getPublicKey();
        }
        return null;
    }

    /**
     * 서명용인증서 검색
     * @param ldapHost LDAP 서버 IP
     * @param ldapPort LDAP 서버 포트
     * @param baseDn LDAP 검색할 DN
     * @return 서명용 인증서
     * @throws CertificateException Ceriticate 객체 생성 실패
     * @throws LdapException LDAP CONNECTION 생성 실패
     * @throws CursorException LDAP 검색 실패
     */
    public static X509Certificate searchSignCertificateByLdap(String ldapHost, int ldapPort, String baseDn)
    throws CertificateException, LdapException, CursorException {
        
        // 서명용 인증서 SIGNCERTIFICATE_ENTRY
        Attribute attribute = searchDn(ldapHost, ldapPort, baseDn, searchFilter, SearchScope.OBJECT, SIGNCERTIFICATE_EntryKeyName);
        // A null attribute means the entry was not found or lacks the attribute; malformed bytes
        // make generateCertificate throw CertificateException instead.
        if (attribute != null) {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            return (X509Certificate)cf.generateCertificate(new ByteArrayInputStream (attribute.getBytes()));
        }
        return null;
    }
    
    /**
     * 사용자인증서 검색
     * @param ldapHost LDAP 서버 IP
     * @param ldapPort LDAP 서버 포트
     * @param baseDn LDAP 검색할 DN
     * @return 사용자 인증서
     * @throws CertificateException Ceriticate 객체 생성 실패
     * @throws LdapException LDAP CONNECTION 생성 실패
     * @throws CursorException LDAP 검색 실패
     */
    public static X509Certificate searchUserCertificateByLdap(String ldapHost, int ldapPort, String baseDn)
    throws CertificateException, LdapException, CursorException {
        
        // 사용자 인증서 USERCERTIFICATE_ENTRY
        Attribute attribute = searchDn(ldapHost, ldapPort, baseDn, searchFilter, SearchScope.OBJECT, USERCERTIFICATE_EntryKeyName);
        if (attribute != null) {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            return (X509Certificate)cf.generateCertificate(new ByteArrayInputStream (attribute.getBytes()));
        }
        return null;
    }    

    /**
     * Reads at most the first entry the search returns and gives back the named attribute from it,
     * or null on an empty result or a missing attribute.
     */
    public static Attribute searchDn(String ldapHost, int ldapPort, String baseDn, String filter, SearchScope scope, String searchAttribute)
    throws LdapException, CertificateException, CursorException {
        LdapConnection connection = createLdapConnection(ldapHost, ldapPort, false);
        EntryCursor cursor = null;
        
        try {
            // The bind passes no credentials, and it must precede the search on this connection.
            connection.bind();
            
            // "*" requests all user attributes; the wanted one is picked out of the entry
            // afterwards.
            cursor = connection.search(baseDn, filter, scope, new String[] { "*" });
        
            // Entries after the first are never read; with OBJECT scope there is at most one.
            if (!cursor.next()) {
        
                return null;
            
            } else {
                
                Entry entry = cursor.get();
                if (! entry.containsAttribute(searchAttribute)) {
                    return null;
                }
				
				return entry.get(searchAttribute);
            }
            
        } finally {
        
            // The cursor is closed before the unbind. The unbind sits in try/finally so close
            // still runs if it throws; an LdapException from the unbind then propagates, while an
            // IOException from close is only printed.
            if (cursor != null && !cursor.isClosed()) {
                closeLdapCursor(cursor);
            }
            if (connection != null) {
                try {
                    connection.unBind();
                } finally {
                    try {
                        connection.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Closes only an open cursor and prints rather than throws an IOException, so cleanup cannot
     * mask an earlier exception.
     */
    protected static void closeLdapCursor(EntryCursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            try {
                cursor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * searchDn passes false here, so its lookups use an unencrypted connection.
     */
    protected static LdapConnection createLdapConnection(String ldapHost, int ldapPort, boolean useSsl) {
        return new LdapNetworkConnection(ldapHost, ldapPort, useSsl);
    }

    /**
     * Unlike searchDn's cleanup, both unbind and close failures are printed, not thrown, and close
     * is tried even when unbind fails.
     */
    protected static void closeLdapConnection(LdapConnection connection) {
        if (connection != null) {
            try {
                connection.unBind();
            } catch (LdapException e) {
                e.printStackTrace();
            }
            try {
                connection.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void main(String[] args) {
        String searchDn = "cn=SVR1351000013,ou=Group of Server,o=Government of Korea,c=KR";

        searchDn = "cn=(주)예시상사(portal.company.example),ou=SERVER,ou=KICA,ou=SERVER,ou=licensedCA,o=KICA,c=KR";
        
        Attribute attr = null;
        try {
            String ldapHost = "ldap.gcc.go.kr";
            ldapHost = "ldap.signgate.com";
            // The system property ldap.host overrides the host chosen above.
            ldapHost = System.getProperty("ldap.host", ldapHost);
            // Integer.getInteger reads the system property ldap.port and falls back to 389 when it
            // is absent or not a number.
            attr = searchDn(ldapHost, Integer.getInteger("ldap.port", 389), searchDn, searchFilter, SearchScope.OBJECT, USERCERTIFICATE_EntryKeyName);
            
            byte[] derByte = attr.getBytes();
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate x509 = (X509Certificate)cf.generateCertificate(new ByteArrayInputStream (derByte));
            // getEncoded gives the whole certificate's DER bytes, not just the key, and these are
            // printed in Base64.
            System.out.println("PUBLIC KEY (Base64 Encoded) [" + new String(Base64.encode(x509.getEncoded())) + "]");
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (LdapException e) {
            e.printStackTrace();
        } catch (CursorException e) {
            e.printStackTrace();
        }
        
    }
}
