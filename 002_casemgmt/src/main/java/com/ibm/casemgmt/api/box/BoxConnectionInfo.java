/*
 * Reads, builds and saves one Box connection's settings, which are kept as a custom object of
 * class CmAcmBoxIntegrationData in an object store. A caller either builds an instance in memory
 * with createBoxConnData and the setters and then calls saveConnectionData, which creates or
 * updates the stored object, or gets filled instances from retrieveBoxConnectionInfo or
 * retrieveBoxConnectionInfoList. On save, the client secret, the private key bytes, the key id and
 * the automation app id are encrypted with AES. The AES key is built from a per-save key and the
 * SHA-256 digest of a timestamp string, and both are stored beside the ciphertexts so that loading
 * can rebuild the same AES key. Lookups by name go through BoxObjectCache, while the list lookup
 * queries the store directly.
 */
package com.ibm.casemgmt.api.box;

import com.filenet.api.admin.ClassDefinition;
import com.filenet.api.admin.PropertyDefinition;
import com.filenet.api.collection.IndependentObjectSet;
import com.filenet.api.collection.PropertyDefinitionList;
import com.filenet.api.collection.ReferentialContainmentRelationshipSet;
import com.filenet.api.constants.AutoUniqueName;
import com.filenet.api.constants.DefineSecurityParentage;
import com.filenet.api.constants.RefreshMode;
import com.filenet.api.core.CustomObject;
import com.filenet.api.core.Factory;
import com.filenet.api.core.Folder;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.core.ReferentialContainmentRelationship;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.query.SearchSQL;
import com.filenet.api.query.SearchScope;
import com.ibm.casemgmt.api.objectref.ObjectStoreReference;
import com.ibm.casemgmt.intgimpl.apibridge.ApiBridge;
import com.ibm.casemgmt.intgimpl.messages.CaseMgmtLogger;
import com.ibm.casemgmt.intgimpl.messages.cache.CacheException;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.EncodedKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds the Box connection settings that are stored as a custom object in an object store.
 *
 */
public final class BoxConnectionInfo {

    private static final Log logger = LogFactory.getLog("com.ibm.casemgmt.api");
    
    /**
     * Length of the AES key in bytes, which is 128 bits. The key builders take this many leading
     * bytes from 32-byte SHA-256 digests, so it must not exceed 32.
     */
    private static final int KEY_BYTES = 16;
    /**
     * ECB mode with PKCS5 padding rounds each payload up to the next multiple of 16 bytes. For
     * example, a 10-byte input plus the 4-byte random prefix is 14 bytes and becomes 16 bytes of
     * ciphertext.
     */
    private static final String ENCRYPTION_ALGORITHM = "AES/ECB/PKCS5Padding";

    private String connectionName = null;
    private String automationAppID = null;
    private String keyID = null;
    private String clientId = null;
    private String clientSecret = null;
    /**
     * Set equal to clientId only when an instance is loaded from the store; it stays null for
     * instances built by createBoxConnData.
     */
    private String APIKey = null;
    /**
     * RSA key rebuilt from PKCS#8 bytes on load; on save its getEncoded() bytes are what gets
     * encrypted, so saveConnectionData needs it non-null.
     */
    private PrivateKey privateKey = null;
    private String icmBoxRootFolderId = null;
    private String repoId = null;
    private String enterpriseAccountSubdomain = null;

    /**
     * Lets the name-based loader return at once on an instance that is already filled. Only the
     * CustomObject loader sets it, and only after every field has been read and decrypted, so a
     * failed load leaves it false.
     */
    private boolean initialized = false;

    // Cannot be instantiated directly
    private BoxConnectionInfo() {
        // Instances come only from the static factory methods, so each one is either loaded from
        // the store or built from explicit values.
        super();
    }

    public String getConnectionName() {
        return connectionName;
    }

    public String getAutomationAppId() {
        return automationAppID;
    }

    public String getclientId() {
        return clientId;
    }

    public String getAPIKey() {
        return APIKey;
    }

    public String getclientSecret() {
        return clientSecret;
    }

    public String getKeyID() {
        return keyID;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public String getICMBoxRootFolderId() {
        return icmBoxRootFolderId;
    }

    public String getRepoId() {
        return repoId;
    }

    public String getEnterpriseAccountSubdomain() {
        return enterpriseAccountSubdomain;
    }

    /**
     * This setter and the next two feed the unencrypted properties. Save writes them only when
     * they are non-null, so a null here keeps the value already stored on update.
     */
    public void setICMBoxRootFolderId(String icmBoxRootFolderId) {
        this.icmBoxRootFolderId = icmBoxRootFolderId;
    }

    public void setRepoId(String repoId) {
        this.repoId = repoId;
    }

    public void setEnterpriseAccountSubdomain(String enterpriseAccountSubdomain) {
        this.enterpriseAccountSubdomain = enterpriseAccountSubdomain;
    }
    /**
     * Loads the connection stored under the fixed default name. It throws the not-found exception
     * from initBoxConnectionObject when no such object exists.
     */
    public static BoxConnectionInfo retrieveBoxConnectionInfo(final ObjectStoreReference osRef) throws Exception {

        BoxConnectionInfo bcInfo = new BoxConnectionInfo();
        bcInfo.initBoxConnectionObject("IBM Case Manager", osRef);

        // return
        return (bcInfo);
    }

    /**
     * Same as the default overload but for any connection name; the name is matched exactly
     * against CmAcmBoxConnectionName.
     */
    public static BoxConnectionInfo retrieveBoxConnectionInfo(String connectionName, final ObjectStoreReference osRef) throws Exception {

        BoxConnectionInfo bcInfo = new BoxConnectionInfo();
        bcInfo.initBoxConnectionObject(connectionName, osRef);

        // return
        return (bcInfo);
    }

    /**
     * Builds an instance in memory only; nothing is written until saveConnectionData is called.
     * Repository id, folder id and subdomain stay null unless set, and APIKey stays null.
     */
    public static BoxConnectionInfo createBoxConnData(String connectionName, String clientId, String clientSecret, String automationAppId,
            String keyId, PrivateKey privateKey) {

        BoxConnectionInfo mybc = new BoxConnectionInfo();
        mybc.connectionName = connectionName;
        mybc.clientId = clientId;
        mybc.clientSecret = clientSecret;
        mybc.automationAppID = automationAppId;
        mybc.keyID = keyId;
        mybc.privateKey = privateKey;

        return mybc;
    }

    /**
     * One timestamp is taken per save and used both as the stored CmAcmBoxDateTime and as input to
     * the key derivation. The existing object found by connection name decides between creating a
     * new object and updating it in place.
     */
    public void saveConnectionData(final ObjectStoreReference osRef) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
            IllegalBlockSizeException, BadPaddingException {
        final String methodName = "saveConnectionData";
        CaseMgmtLogger.entering(logger, BoxConnectionInfo.class.getName(), methodName);
        final Calendar cal = Calendar.getInstance();
        final String dateTime = formatUserDateTime(cal);

        // Queries the store directly rather than the cache, so a save always sees the current
        // stored object.
        CustomObject boxConnData = getBoxCustomObject(connectionName, osRef);
        if (boxConnData == null) {
            createCustomObject(connectionName, osRef, clientId, clientSecret, privateKey, keyID, automationAppID, repoId, icmBoxRootFolderId, enterpriseAccountSubdomain, dateTime);
        } else {
            updateCustomObject(boxConnData, connectionName, osRef, clientId, clientSecret, privateKey, keyID, automationAppID, repoId, icmBoxRootFolderId, enterpriseAccountSubdomain, dateTime);
        }

        CaseMgmtLogger.exiting(logger, BoxConnectionInfo.class.getName(), methodName);
    }

    /**
     * Resolves the connection through BoxObjectCache and fills this instance from the object
     * found. A CacheException is treated the same as a miss, and both end in a localized not-found
     * exception naming the connection and the object store.
     */
    private void initBoxConnectionObject(final String connectionName, final ObjectStoreReference osRef) throws InvalidKeyException,
            NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, InvalidKeySpecException,
            IOException {
        // A second call on a loaded instance does not touch the cache or the store again.
        if (initialized) {
            return;
        }
        BoxObjectCache.LookupKey key = new BoxObjectCache.LookupKey(connectionName, osRef);
        CustomObject boxConnData;
        try {
            boxConnData = (CustomObject) BoxObjectCache.getObjectCache().get(key);
        } catch (final CacheException e) {
            boxConnData = null;
        }
        if (boxConnData != null) {
            // Delegates field reading and decryption to the CustomObject overload, which sets
            // initialized.
            initBoxConnectionObject(boxConnData, osRef);
            return;
        } else {
            ObjectStore cmtos = osRef.fetchCEObject();
            String cmtosName = cmtos.get_Name();
            // createException returns the exception rather than throwing it, so it is thrown here
            // explicitly.
            throw ApiBridge.getCaseMgmtExceptionClassBridge().createException(
                    "A0798E.BOX_CONNECTION_NOT_FOUND_LABEL", connectionName, cmtosName);
        }
    }

    /**
     * Connection name, client id, repository id, folder id and subdomain are read as plain
     * strings. The other four values are decrypted with the store's symbolic name, the stored
     * CmAcmBoxDateTime and the stored CmAcmBoxX key, the same three inputs the save path used.
     */
    private void initBoxConnectionObject(final CustomObject boxCustomObject, final ObjectStoreReference osRef) throws InvalidKeyException,
    NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, InvalidKeySpecException {
        ObjectStore cmtos = osRef.fetchCEObject();
        String cmtosSymbolicName = cmtos.get_SymbolicName();
        this.connectionName = boxCustomObject.getProperties().getStringValue("CmAcmBoxConnectionName");
        this.clientId = boxCustomObject.getProperties().getStringValue("CmAcmBoxClientId");
        // The API key is not a separate property; it mirrors the client id.
        this.APIKey = this.clientId;
        String clientSecretE = boxCustomObject.getProperties().getStringValue("CmAcmBoxClientSecret");
        byte[] credentialsE = boxCustomObject.getProperties().getBinaryValue("CmAcmBoxCredentials");
        String publicKeyIdE = boxCustomObject.getProperties().getStringValue("CmAcmBoxPublicKeyId");
        String autoAppIdE = boxCustomObject.getProperties().getStringValue("CmAcmBoxAutomationAppId");
        String dateTime = boxCustomObject.getProperties().getStringValue("CmAcmBoxDateTime");
        byte[] key = boxCustomObject.getProperties().getBinaryValue("CmAcmBoxX");
        this.clientSecret = decryptString(cmtosSymbolicName, dateTime, key, clientSecretE);
        // The credentials property holds the encrypted PKCS#8 encoding of the private key. After
        // decryption it must parse as an RSA key, or generatePrivate throws
        // InvalidKeySpecException.
        byte[] privateKeyBytes = decryptByte(cmtosSymbolicName, dateTime, key, credentialsE);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(privateKeyBytes);
        this.privateKey = keyFactory.generatePrivate(privateKeySpec);
        this.keyID = decryptString(cmtosSymbolicName, dateTime, key, publicKeyIdE);
        this.automationAppID = decryptString(cmtosSymbolicName, dateTime, key, autoAppIdE);
        this.repoId = boxCustomObject.getProperties().getStringValue("CmAcmBoxRepositoryId");
        this.icmBoxRootFolderId = boxCustomObject.getProperties().getStringValue("CmAcmBoxFolderId");
        this.enterpriseAccountSubdomain = boxCustomObject.getProperties().getStringValue("CmAcmBoxEnterpriseAccountSubdomain");
        // Set last, so it is true only when every step above has succeeded.
        this.initialized = true;
    }

    /**
     * Formats local Calendar fields into a fixed pattern with a literal Z. MONTH is zero-based, so
     * 1 is added: month index 2 prints as 03. HOUR is the 12-hour field, so 14:07:09.045 prints as
     * 02:07:09.045. The string is stored and reread as it is, so decryption depends on the stored
     * text, not on parsing it back.
     */
    public static String formatUserDateTime(final Calendar calNow) {
        final String dateTime = String.format("%4d-%02d-%02dT%02d:%02d:%02d.%03dZ", calNow.get(Calendar.YEAR), calNow.get(Calendar.MONTH) + 1,
                calNow.get(Calendar.DAY_OF_MONTH), calNow.get(Calendar.HOUR), calNow.get(Calendar.MINUTE), calNow.get(Calendar.SECOND),
                calNow.get(Calendar.MILLISECOND));
        return dateTime;
    }

    // Generates a random 16-byte key mixed with SHA-256 digests of the inputs;
    // each call returns a different key.
    private static byte[] genKey(String part1, String part2) throws NoSuchAlgorithmException {
        final String methodName = "genKey";
        CaseMgmtLogger.entering(logger, BoxConnectionInfo.class.getName(), methodName);
        int balen;
        // The two inputs are concatenated; with a symbolic name "OS1" and a 24-character
        // timestamp, balen is 27.
        balen = (part1 + part2).length();
        byte[] ba = new byte[balen];
        String sconcat = part1 + part2;
        for (int i = 0; i < balen; ++i) {
            char schar = sconcat.charAt(i);
            // Each char keeps only its low 8 bits, so characters above 0xFF lose their high byte
            // before hashing.
            ba[i] = (byte) (schar & 0xFF);
        }
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(ba, 0, balen);
        byte[] hashA = md.digest();
        KeyGenerator keyGen = KeyGenerator.getInstance("AES");
        keyGen.init(128);
        // A fresh 128-bit AES key from KeyGenerator supplies the random half; its 16 encoded bytes
        // are XORed with the first 16 bytes of hashA.
        SecretKey sk = keyGen.generateKey();
        byte[] randomBytes = sk.getEncoded();
        byte[] key = new byte[KEY_BYTES];
        for (int i = 0; i < KEY_BYTES; ++i) {
            int hb = (int) hashA[i];
            hb &= 0xff;
            int rb = (int) randomBytes[i];
            rb &= 0xff;
            int t = rb ^ hb;
            key[i] = (byte) (t & 0xFF);
        }
        // The buffer ba is reused for part2 alone. It is at least as long as part2 because it was
        // sized for part1 plus part2, and only the first part2.length bytes are hashed, so
        // leftover bytes from the first pass are ignored.
        balen = part2.length();
        for (int i = 0; i < balen; ++i) {
            char schar = part2.charAt(i);
            ba[i] = (byte) (schar & 0xFF);
        }
        md = MessageDigest.getInstance("SHA-256");
        md.update(ba, 0, balen);
        byte[] hashB = md.digest();
        // hb is not masked here, but the final & 0xFF yields the same byte either way. The result
        // is random XOR H(part1+part2) XOR H(part2), so it cannot be rebuilt and must be stored as
        // CmAcmBoxX.
        for (int i = 0; i < KEY_BYTES; ++i) {
            int hb = (int) hashB[i];
            int k = (int) key[i];
            int t = (hb ^ k) & 0xFF;
            key[i] = (byte) t;
        }

        CaseMgmtLogger.exiting(logger, BoxConnectionInfo.class.getName(), methodName);
        return key;
    }

    /**
     * Turns a string into an uppercase hex ciphertext. For n characters, 2n bytes plus the 4-byte
     * prefix are padded to a multiple of 16 and then doubled as hex. For example, 5 characters
     * give 10+4=14 bytes, which become 16 encrypted bytes and 32 hex characters.
     */
    private static String encryptString(String symbolicName, String dateTime, byte[] obscKey, String plain) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        final String methodName = "encryptString";
        CaseMgmtLogger.entering(logger, BoxConnectionInfo.class.getName(), methodName);
        final int plainLen = plain.length();
        final int charBytesLen = plainLen + plainLen;
        byte[] charBytes = new byte[charBytesLen];
        // Each UTF-16 code unit is written big-endian as two bytes, so 'A' (0x0041) becomes 00 41.
        // decryptString reverses exactly this layout.
        for (int i = 0; i < plainLen; ++i) {
            int j = i * 2;
            int t = (int) plain.charAt(i);
            int hi = (byte) ((t >> 8) & 0xFF);
            int lo = (byte) (t & 0xFF);
            charBytes[j] = (byte) (hi & 0xFF);
            charBytes[j + 1] = (byte) (lo & 0xFF);
        }
        byte[] encv = encryptByte(symbolicName, dateTime, obscKey, charBytes);
        StringBuffer sb = new StringBuffer();
        // Each byte becomes two uppercase hex digits, high nibble first, so 0x3F becomes "3F" and
        // 0xA0 becomes "A0".
        for (int i = 0; i < encv.length; ++i) {
            int unsigned = encv[i] & 0xFF;
            int t = unsigned >> 4;
            char ch = (char) (t < 10 ? t + '0' : t - 10 + 'A');
            sb.append(ch);
            t = unsigned & 0xF;
            ch = (char) (t < 10 ? t + '0' : t - 10 + 'A');
            sb.append(ch);
        }
        CaseMgmtLogger.exiting(logger, BoxConnectionInfo.class.getName(), methodName);
        return new String(sb);
    }

    /**
     * Encrypts raw bytes with AES. The key is the first 16 bytes of SHA-256 over the timestamp
     * characters (low 8 bits each), XORed with obscKey. obscKey must therefore hold at least
     * KEY_BYTES bytes, and decryptByte must receive the same dateTime string and key.
     */
    private static byte[] encryptByte(String symbolicName, String dateTime, byte[] obscKey, byte[] plain) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        final String methodName = "encryptByte";
        CaseMgmtLogger.entering(logger, BoxConnectionInfo.class.getName(), methodName);
        byte[] key = new byte[16];
        int n = dateTime.length();
        byte[] ba = new byte[n];
        for (int i = 0; i < n; ++i) {
            char dchar = dateTime.charAt(i);
            ba[i] = (byte) (dchar & 0xFF);
        }
        int balen = ba.length;
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(ba, 0, balen);
        byte[] hash = digest.digest();
        for (int i = 0; i < KEY_BYTES; ++i) {
            int hb = (int) hash[i];
            int bb = (int) obscKey[i] & 0xFF;
            int t = (hb ^ bb) & 0xFF;
            key[i] = (byte) t;
        }
        final int plainLen = plain.length;
        final int payloadLen = plainLen + 4;
        byte[] payload = new byte[payloadLen];
        // Four random bytes precede the plain data
        SecureRandom random = SecureRandom.getInstance("DRBG");
        byte[] randomPrefix = new byte[4];
        random.nextBytes(randomPrefix);
        int j = 0;
        for (j = 0; j < 4; ++j) {
            payload[j] = randomPrefix[j];
        }
        for (int i = 0; i < plainLen; ++i) {
            payload[j++] = plain[i];
        }
        Cipher cipher = Cipher.getInstance(ENCRYPTION_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        // Because of the random prefix, the same plain data saved twice gives different ciphertext
        // even under an equal key.
        byte[] encv = cipher.doFinal(payload);
        CaseMgmtLogger.exiting(logger, BoxConnectionInfo.class.getName(), methodName);

        return encv;

    }

    /**
     * Expects the uppercase hex text that encryptString writes, with two characters per byte. Each
     * digit maps through '0'..'9' to 0..9 and otherwise by offset from 'A', so "3F" becomes 0x3F.
     */
    private String decryptString(String symbolicName, String dateTime, byte[] obscKey, String encryptedHex) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        final String methodName = "decryptString";
        CaseMgmtLogger.entering(logger, BoxConnectionInfo.class.getName(), methodName);
        final int hexLen = encryptedHex.length();
        final int byteLen = hexLen / 2;
        byte[] bytes = new byte[byteLen];
        int j = 0;
        for (int i = 0; i < hexLen; i += 2) {
            int t = (int) encryptedHex.charAt(i);
            int hi = t & 0xFF;
            hi = hi <= '9' ? hi - '0' : hi + 10 - 'A';
            hi = hi & 0xFF;
            hi = (byte) hi;
            t = (int) encryptedHex.charAt(i + 1);
            int lo = t & 0xFF;
            lo = lo <= '9' ? lo - '0' : lo + 10 - 'A';
            lo = lo & 0xFF;
            lo = (byte) lo;
            t = (hi << 4) | lo;
            t &= 0xFF;
            bytes[j++] = (byte) t;
        }
        byte[] decv = decryptByte(symbolicName, dateTime, obscKey, bytes);
        final int decryptedLen = decv.length;
        StringBuffer sb = new StringBuffer();
        // Rebuilds each char from a big-endian byte pair; this relies on encryptString writing two
        // bytes per character, which keeps the decrypted length even.
        for (int i = 0; i < decryptedLen; i += 2) {

            int t1 = (int)decv[i];
            int t2 = (int)decv[i + 1];
            char ch = (char) ((t1 & 0xFF) << 8 | (t2 & 0xFF) & 0xFFFF);
            sb.append(ch);
        }
        CaseMgmtLogger.exiting(logger, BoxConnectionInfo.class.getName(), methodName);
        return new String(sb);
    }

    /**
     * Rebuilds the same AES key as encryptByte, from SHA-256 of the timestamp XORed with obscKey,
     * then decrypts and drops the 4-byte prefix. A wrong timestamp or key usually shows up as a
     * BadPaddingException from doFinal.
     */
    private byte[] decryptByte(String symbolicName, String dateTime, byte[] obscKey, byte[] encrypted) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        final String methodName = "decryptByte";
        CaseMgmtLogger.entering(logger, BoxConnectionInfo.class.getName(), methodName);
        byte[] key = new byte[16];
        int n = dateTime.length();
        byte[] ba = new byte[n];
        for (int i = 0; i < n; ++i) {
            ba[i] = (byte) (dateTime.charAt(i) & 0xFF);
        }
        int balen = ba.length;
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(ba, 0, balen);
        byte[] hash = digest.digest();
        for (int i = 0; i < KEY_BYTES; ++i) {
            int hb = (int) hash[i];
            // Unlike encryptByte, obscKey is not masked before the XOR, but the trailing & 0xFF
            // gives the same key byte.
            int bb = (int) obscKey[i];
            int t = (hb ^ bb) & 0xFF;
            key[i] = (byte) t;
        }
        Cipher cipher = Cipher.getInstance(ENCRYPTION_ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        byte[] decv = cipher.doFinal(encrypted);
        // Skip the four random prefix bytes
        byte[] result = Arrays.copyOfRange(decv, 4, decv.length);
        CaseMgmtLogger.exiting(logger, BoxConnectionInfo.class.getName(), methodName);
        return result;
    }

    /**
     * Finds the stored object for a connection name, or returns null. For the fixed default name
     * it first tries the default object value of the CmAcmIntegrationData property on the
     * CmAcmCaseBoxCollaborationFolder class. For any other name, or if that value is missing, it
     * runs a query on CmAcmBoxConnectionName. The returned object is refreshed with every Box
     * property so callers can read them at once.
     */
    public static CustomObject getBoxCustomObject(final String connectionName, final ObjectStoreReference osRef) {
        final String methodName = "getBoxCustomObject";
        CaseMgmtLogger.entering(logger, BoxConnectionInfo.class.getName(), methodName);
        ObjectStore cmtos = osRef.fetchCEObject();
        ClassDefinition classCO = (ClassDefinition) cmtos.fetchObject(ClassDefinition.class.getSimpleName(),
                "CmAcmCaseBoxCollaborationFolder", null);
        CustomObject customObject = null;
        try {
            if (connectionName.equals("IBM Case Manager")) {
                PropertyDefinitionList pdl = classCO.get_PropertyDefinitions();
                Iterator<PropertyDefinition> iter = pdl.iterator();
                while (iter.hasNext() && customObject == null) {
                    PropertyDefinition pd = iter.next();
                    String symName = pd.get_SymbolicName();
                    if (symName.equals("CmAcmIntegrationData")) {
                        try {
                            // Any failure while reading the default value is traced and treated as
                            // no object, so the query below runs instead.
                            customObject = (CustomObject)pd.getProperties().get("PropertyDefaultObject").getEngineObjectValue();
                        } catch (Exception e) {
                            customObject = null;
                            CaseMgmtLogger.trace(logger, "Box Integration Data custom object not yet created");
                        }
                    }
                }
            }

            if (customObject == null) {
                SearchScope ss = new SearchScope(osRef.getFetchlessCEObject());
                SearchSQL sql = new SearchSQL();
                String columns = "CmAcmBoxConnectionName,CmAcmBoxClientId,CmAcmBoxClientSecret,CmAcmBoxCredentials,CmAcmBoxPublicKeyId,CmAcmBoxAutomationAppId,"
                        + "CmAcmBoxDateTime,CmAcmBoxX,CmAcmBoxFolderId,CmAcmBoxRepositoryId,CmAcmBoxEnterpriseAccountSubdomain";
                // Single quotes in the name are doubled for the SQL literal, so O'Neil becomes
                // 'O''Neil'.
                String whereClause = "([CmAcmBoxConnectionName] = '" + connectionName.replace("'", "''") + "') ";
                sql.setSelectList(columns);
                sql.setFromClauseInitialValue("CmAcmBoxIntegrationData", null, false);
                sql.setWhereClause(whereClause);
                IndependentObjectSet ios = null;
                ios = ss.fetchObjects(sql, null, null, Boolean.TRUE);
                if (ios != null) {
                    // The loop body is empty: the increment assigns it.next(), and the condition
                    // stops once customObject is non-null. Only the first match is kept, so with
                    // duplicate names one arbitrary object is returned.
                    for (Iterator<CustomObject> it = ios.iterator(); it.hasNext() && customObject == null; customObject = it.next()) {
                    }
                }
            }
        } catch (final EngineRuntimeException e) {
            CaseMgmtLogger.error(logger, e.getLocalizedMessage(), e);
            // Engine errors are logged and rethrown unchanged, so callers see the original
            // EngineRuntimeException.
            throw e;
        }
        if (customObject != null) {
            customObject.refresh(new String[] {
                    "CmAcmBoxConnectionName", "CmAcmBoxClientId", "CmAcmBoxClientSecret",
                    "CmAcmBoxCredentials", "CmAcmBoxPublicKeyId", "CmAcmBoxAutomationAppId",
                    "CmAcmBoxDateTime", "CmAcmBoxX", "CmAcmBoxFolderId", "CmAcmBoxRepositoryId", "CmAcmBoxEnterpriseAccountSubdomain" });
        }
        CaseMgmtLogger.exiting(logger, BoxConnectionInfo.class.getName(), methodName);
        return customObject;
    }

    /**
     * Queries every CmAcmBoxIntegrationData object without a filter and decrypts each into a new
     * instance, bypassing the cache. A decryption or key-parsing error on any one object aborts
     * the whole list, and an empty store gives an empty list.
     */
    public static List<BoxConnectionInfo> retrieveBoxConnectionInfoList(final ObjectStoreReference targetOSRef) throws InvalidKeyException,
            NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, InvalidKeySpecException {

        final String methodName = "queryBoxCustomObjects";
        CaseMgmtLogger.entering(logger, BoxConnectionInfo.class.getName(), methodName);
        List<BoxConnectionInfo> boxConnList = new ArrayList<BoxConnectionInfo>();
        SearchScope ss;
        ss = new SearchScope(targetOSRef.getFetchlessCEObject());
        SearchSQL sql = new SearchSQL();
        String columns = "CmAcmBoxConnectionName,CmAcmBoxClientId,CmAcmBoxClientSecret,CmAcmBoxCredentials,CmAcmBoxPublicKeyId,"
                + "CmAcmBoxAutomationAppId,CmAcmBoxDateTime,CmAcmBoxX,CmAcmBoxFolderId,CmAcmBoxRepositoryId,CmAcmBoxEnterpriseAccountSubdomain";

        sql.setSelectList(columns);
        sql.setFromClauseInitialValue("CmAcmBoxIntegrationData", null, false);
        IndependentObjectSet ios = null;
        ios = ss.fetchObjects(sql, null, null, Boolean.TRUE);
        if (ios != null) {
            for (Iterator<CustomObject> it = ios.iterator(); it.hasNext();) {
                CustomObject boxCustomObject = it.next();
                BoxConnectionInfo bcInfo = new BoxConnectionInfo();
                bcInfo.initBoxConnectionObject(boxCustomObject, targetOSRef);
                boxConnList.add(bcInfo);
            }
        }

        CaseMgmtLogger.exiting(logger, BoxConnectionInfo.class.getName(), methodName);
        return boxConnList;
    }

    private static void createCustomObject(String connectionName, final ObjectStoreReference osRef, String boxClientId, String boxClientSecret, PrivateKey boxCredentials, String boxPublicKeyId, String boxAutoAppId, String boxRepoId, String boxRootFolderId, String boxEnterpriseAccountSubdomain, String dateTime)
            throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
        final String methodName = "createCustomObject";
        CaseMgmtLogger.entering(logger, BoxConnectionInfo.class.getName(), methodName);
        ObjectStore cmtos = osRef.fetchCEObject();
        String cmtosSymbolicName = cmtos.get_SymbolicName();

        // The custom object is created with the class id, and it is later filed into the fixed
        // root folder fetched here.
        ClassDefinition classCO = Factory.ClassDefinition.fetchInstance(cmtos, "CmAcmBoxIntegrationData", null);
        Folder folder = Factory.Folder.fetchInstance(cmtos, "/IBM Case Manager", null);

        CustomObject custObj = Factory.CustomObject.createInstance(cmtos, classCO.get_Id().toString());

        byte[] key = null;
        try {
            // A new random key is made on every create; it is stored as CmAcmBoxX so the load path
            // can decrypt the fields.
            key = BoxConnectionInfo.genKey(cmtosSymbolicName, dateTime);
        } catch (final Exception e) {
            CaseMgmtLogger.error(logger, e.getLocalizedMessage(), e);

            // If key generation fails, fall back to an all-zero key
            key = new byte[KEY_BYTES];
            for (int i = 0; i < KEY_BYTES; ++i)
                key[i] = 0;
        }
        custObj.getProperties().putValue("CmAcmBoxConnectionName", connectionName);
        custObj.getProperties().putValue("CmAcmBoxClientId", boxClientId);
        // All four secrets are encrypted with the same key and timestamp, and both are stored
        // below, so the ciphertexts, CmAcmBoxDateTime and CmAcmBoxX must always be written
        // together.
        String clientSecretE = encryptString(cmtosSymbolicName, dateTime, key, boxClientSecret);
        custObj.getProperties().putValue("CmAcmBoxClientSecret", clientSecretE);
        byte[] credentialsE = encryptByte(cmtosSymbolicName, dateTime, key, boxCredentials.getEncoded());
        custObj.getProperties().putValue("CmAcmBoxCredentials", credentialsE);
        String publicKeyE = encryptString(cmtosSymbolicName, dateTime, key, boxPublicKeyId);
        custObj.getProperties().putValue("CmAcmBoxPublicKeyId", publicKeyE);
        String autoAppIdE = encryptString(cmtosSymbolicName, dateTime, key, boxAutoAppId);
        custObj.getProperties().putValue("CmAcmBoxAutomationAppId", autoAppIdE);
        custObj.getProperties().putValue("CmAcmBoxDateTime", dateTime);
        custObj.getProperties().putValue("CmAcmBoxX", key);
        // Optional properties are written only when non-null, leaving the class defaults for the
        // rest.
        if (boxRootFolderId != null) {
            custObj.getProperties().putValue("CmAcmBoxFolderId", boxRootFolderId);
        }
        if (boxRepoId != null) {
            custObj.getProperties().putValue("CmAcmBoxRepositoryId", boxRepoId);
        }
        if (boxEnterpriseAccountSubdomain != null) {
            custObj.getProperties().putValue("CmAcmBoxEnterpriseAccountSubdomain", boxEnterpriseAccountSubdomain);
        }
        // The object is saved before it is filed into the folder.
        custObj.save(RefreshMode.REFRESH);

        String containmentName;
        ReferentialContainmentRelationship rcr;

        containmentName = "Box Connection " + connectionName;
        // Filed under "Box Connection " plus the connection name. With NOT_AUTO_UNIQUE the name is
        // not changed to avoid a clash with an existing containee.
        rcr = folder.file(custObj, AutoUniqueName.NOT_AUTO_UNIQUE, containmentName, DefineSecurityParentage.DO_NOT_DEFINE_SECURITY_PARENTAGE);
        rcr.save(RefreshMode.REFRESH);

        // For the default name, the new object also becomes the default object value of
        // CmAcmIntegrationData, which is where getBoxCustomObject looks first for that name.
        if(connectionName.equals("IBM Case Manager")) {
            ClassDefinition classDef = Factory.ClassDefinition.fetchInstance(cmtos, "CmAcmCaseBoxCollaborationFolder", null);
            PropertyDefinitionList pdl = classDef.get_PropertyDefinitions();
            Iterator<PropertyDefinition> iter = pdl.iterator();
            boolean integrationDataSet = false;
            while (iter.hasNext() && !integrationDataSet) {
                PropertyDefinition pd = iter.next();
                String symName = pd.get_SymbolicName();
                if (symName.equals("CmAcmIntegrationData")) {

                    pd.getProperties().get("PropertyDefaultObject").setObjectValue(custObj);
                    integrationDataSet = true;
                }
            }
            // The class definition must be saved for the new default value to persist; if no
            // property matches, it is saved without that change.
            classDef.save(RefreshMode.REFRESH);
        }
        CaseMgmtLogger.exiting(logger, BoxConnectionInfo.class.getName(), methodName);
    }

    /**
     * Rewrites every field of an existing object except the connection name, which stays as found.
     * A new key and timestamp are made on each update, so all four encrypted values are encrypted
     * again together rather than one at a time. The default-object link on the class is not
     * changed here.
     */
    private static void updateCustomObject(CustomObject custObj, String connectionName, final ObjectStoreReference osRef, String boxClientId, String boxClientSecret, PrivateKey boxCredentials, String boxPublicKeyId, String boxAutoAppId, String boxRepoId, String boxRootFolderId, String boxEnterpriseAccountSubdomain, String dateTime)
            throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
        final String methodName = "updateCustomObject";
        CaseMgmtLogger.entering(logger, BoxConnectionInfo.class.getName(), methodName);
        ObjectStore cmtos = osRef.fetchCEObject();
        String cmtosSymbolicName = cmtos.get_SymbolicName();


        byte[] key = null;
        try {
            key = BoxConnectionInfo.genKey(cmtosSymbolicName, dateTime);
        } catch (final Exception e) {
            CaseMgmtLogger.error(logger, e.getLocalizedMessage(), e);

            // If key generation fails, fall back to an all-zero key
            key = new byte[KEY_BYTES];
            for (int i = 0; i < KEY_BYTES; ++i)
                key[i] = 0;
        }
        custObj.getProperties().putValue("CmAcmBoxClientId", boxClientId);
        String clientSecretE = encryptString(cmtosSymbolicName, dateTime, key, boxClientSecret);
        custObj.getProperties().putValue("CmAcmBoxClientSecret", clientSecretE);
        byte[] credentialsE = encryptByte(cmtosSymbolicName, dateTime, key, boxCredentials.getEncoded());
        custObj.getProperties().putValue("CmAcmBoxCredentials", credentialsE);
        String publicKeyE = encryptString(cmtosSymbolicName, dateTime, key, boxPublicKeyId);
        custObj.getProperties().putValue("CmAcmBoxPublicKeyId", publicKeyE);
        String autoAppIdE = encryptString(cmtosSymbolicName, dateTime, key, boxAutoAppId);
        custObj.getProperties().putValue("CmAcmBoxAutomationAppId", autoAppIdE);
        custObj.getProperties().putValue("CmAcmBoxDateTime", dateTime);
        custObj.getProperties().putValue("CmAcmBoxX", key);
        // A null optional argument leaves the value already stored in place.
        if (boxRootFolderId != null) {
            custObj.getProperties().putValue("CmAcmBoxFolderId", boxRootFolderId);
        }
        if (boxRepoId != null) {
            custObj.getProperties().putValue("CmAcmBoxRepositoryId", boxRepoId);
        }
        if (boxEnterpriseAccountSubdomain != null) {
            custObj.getProperties().putValue("CmAcmBoxEnterpriseAccountSubdomain", boxEnterpriseAccountSubdomain);
        }
        custObj.save(RefreshMode.REFRESH);

        // The Containees property is fetched before it is read, so the loop below sees the
        // folder's current filings.
        Folder folder = Factory.Folder.fetchInstance(cmtos, "/IBM Case Manager", null);
        folder.fetchProperty("Containees", null);
        ReferentialContainmentRelationshipSet containeeSet = folder.get_Containees();
        Iterator containeeIt = containeeSet.iterator();
        ReferentialContainmentRelationship rcr;
        boolean objectFiled = false;
        String containmentName = "Box Connection " + connectionName;

        // Filing is detected by containment name only, not by object identity, so any containee
        // named "Box Connection " plus the name counts as already filed.
        while (containeeIt.hasNext() && !objectFiled) {
            rcr = (ReferentialContainmentRelationship) containeeIt.next();
            objectFiled |= rcr.get_ContainmentName().equals(containmentName);
        }
        // The object is filed again only when no containee has that name, which keeps an update
        // from adding a second filing.
        if (!objectFiled) {
            ReferentialContainmentRelationship rcr1 = folder.file(custObj, AutoUniqueName.NOT_AUTO_UNIQUE, containmentName,
                    DefineSecurityParentage.DO_NOT_DEFINE_SECURITY_PARENTAGE);
            rcr1.save(RefreshMode.REFRESH);
        }
        CaseMgmtLogger.exiting(logger, BoxConnectionInfo.class.getName(), methodName);
    }
}
