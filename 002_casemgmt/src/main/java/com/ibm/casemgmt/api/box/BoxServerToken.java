/*
 * Obtains a Box API connection for a service account by signing a short-lived RS256 JWT assertion,
 * exchanging it at the token endpoint for an access token, and wrapping that token in a
 * BoxAPIConnection. Credentials come from a BoxConnectionInfo, from explicit arguments or from a
 * properties file; the signing key is either supplied or read as PKCS#8 bytes from a classpath
 * resource and then cached. login calls getJWTAssertion, which calls getPrivateKey, then
 * generateAccessToken. Once a connection exists it is kept in boxAPIConnection and returned by
 * later calls without contacting Box again.
 */
package com.ibm.casemgmt.api.box;

import com.box.sdk.BoxAPIConnection;
import com.ibm.casemgmt.intgimpl.apibridge.ApiBridge;
import com.ibm.json.java.JSONObject;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.EncodedKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jose4j.jwk.RsaJsonWebKey;
import org.jose4j.jwk.RsaJwkGenerator;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.JwtClaims;

public final class BoxServerToken {
	private static final Log logger = LogFactory.getLog("com.ibm.casemgmt.api");
	/** System property: the Box base URL (token at oauth2/token, API at 2.0/, uploads at api/2.0/); unset means Box itself. */
	public static final String BOX_URL_PROPERTY = "box.api.url";
	
	private String AutomationAppID = null;
	private String keyID = null;
	private String clientId = null;
	private String clientSecret = null;
	/**
	 * Set equal to clientId in each constructor; used as the JWT issuer.
	 */
	private String APIKey = null;
	/**
	 * Classpath resource path, read only when privateKey is not already an RSAPrivateKey.
	 */
	private String privateKeyFile = null;
	/**
	 * Either supplied up front or filled by getPrivateKey on first signing, after which the file
	 * is not read again.
	 */
	private PrivateKey privateKey = null;
	/**
	 * Excluded from Java serialization; stays null until login succeeds, so a deserialized
	 * instance logs in again.
	 */
	private transient BoxAPIConnection boxAPIConnection = null;

	/**
	 * privateKeyFile stays null here, so signing relies on the supplied key being an
	 * RSAPrivateKey.
	 */
	public BoxServerToken (BoxConnectionInfo boxConnectionInfo){
		this.clientId = boxConnectionInfo.getclientId();
		this.clientSecret = boxConnectionInfo.getclientSecret();
		this.AutomationAppID = boxConnectionInfo.getAutomationAppId();
		this.keyID = boxConnectionInfo.getKeyID();
		this.APIKey = this.clientId;
		this.privateKey = boxConnectionInfo.getPrivateKey();
	}
	public BoxServerToken(String clientId, String clientSecret, String privateKeyFile, String AutomationAppID, String keyID) {
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.privateKeyFile = privateKeyFile;
		this.APIKey = this.clientId;
		this.AutomationAppID = AutomationAppID;
		this.keyID = keyID;
	}

	/**
	 * A key missing from the file leaves its field null rather than failing here; the failure
	 * surfaces later during login.
	 */
	public BoxServerToken(String propertiesFile) throws Exception {
		Properties propsBag = loadConfiguration(propertiesFile);
		this.clientId = propsBag.getProperty("CLIENT_ID");
		this.clientSecret = propsBag.getProperty("CLIENT_SECRET");
		this.privateKeyFile = propsBag.getProperty("PRIVATE_KEY_PKCS8");
		this.APIKey = this.clientId;
		this.AutomationAppID = propsBag.getProperty("AUTOMATION_APP_ID");
		this.keyID = propsBag.getProperty("KEY_ID");
	}

	
	/**
	 * Lazy accessor: performs the JWT exchange only when no connection is cached yet.
	 */
	public BoxAPIConnection validateBoxConnection() throws Exception{

        if (this.boxAPIConnection == null) 
        {
            this.boxAPIConnection = this.login();
        }

        return this.boxAPIConnection;
	}

	
    public BoxAPIConnection login() 
        throws Exception
    {

        // Repeats the cache check so a direct call to login also reuses an existing connection.
        if (this.boxAPIConnection == null)
        {
        	String jwt;
			try {
				jwt = this.getJWTAssertion();

				String accessToken;
				accessToken = this.generateAccessToken(this.clientId, this.clientSecret, jwt);

				this.boxAPIConnection = new BoxAPIConnection(accessToken);				
				// The property is concatenated directly, so it must end in '/'; for example a
				// value "B/" gives API calls at "B/2.0/" and uploads at "B/api/2.0/".
				if (System.getProperty(BOX_URL_PROPERTY) != null) { // the Box service at another address (a local stand-in)
					this.boxAPIConnection.setBaseURL(System.getProperty(BOX_URL_PROPERTY) + "2.0/");
					this.boxAPIConnection.setBaseUploadURL(System.getProperty(BOX_URL_PROPERTY) + "api/2.0/");
				}
			} catch (Exception ex) {
				logger.error("Failed to login. " + ex.getMessage());		
				throw ex;				
			}
        }	        
        return this.boxAPIConnection;
    }	
	
	private Properties loadConfiguration(String propertiesFile) throws Exception {

		//Read the properties file
		InputStream input = new FileInputStream(propertiesFile);
		Properties boxConnProps = new Properties();
		
		//Load properties file	
		boxConnProps.load(input);
		input.close();	
		
		//Retrieve box connection configuration	
		return boxConnProps;
	}
	
	private String generateAccessToken(String clientId, String clientSecret, String jwt) {

		String accessToken = null;
		
		try {
			//Ask Box for an access token, using the JWT Assertion.
			URL url = new URL(System.getProperty(BOX_URL_PROPERTY, "https://api.box.com/") + "oauth2/token");

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			String format = "grant_type=%s&client_id=%s&client_secret=%s&assertion=%s";
			// Form body for the JWT bearer grant, sending the client credentials alongside the
			// signed assertion.
			String input = String.format(format, "urn:ietf:params:oauth:grant-type:jwt-bearer", clientId, clientSecret, jwt);

			OutputStream os = conn.getOutputStream();
			os.write(input.getBytes());
			os.flush();

			// Any status other than 200 reads the error stream, logs each line and throws with the
			// collected body as the detail.
			if (conn.getResponseCode() != 200) {

				BufferedReader brErr = new BufferedReader(new InputStreamReader((conn.getErrorStream())));
				String lineErr;
				StringBuilder buffErr = new StringBuilder();
				while ((lineErr = brErr.readLine()) != null) {
					logger.error(lineErr);
					buffErr.append(lineErr);
				}

				// Thrown inside the try, so the catch below rewraps it under the same message key
				// using its localized message.
				throw ApiBridge.getCaseMgmtExceptionClassBridge().createException(
						"A0791E.BOX_SERVER_TOKEN_RETRIEVAL_ERROR", buffErr.toString());
			}

			BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));
			String line;
			StringBuilder buff = new StringBuilder();
			while ((line = br.readLine()) != null) {
				buff.append(line);
			}

			conn.disconnect();

			//Parse result to get access token
			String output = buff.toString();
			// If the response has no access_token member the cast yields null and the connection
			// is built with a null token.
			JSONObject object = JSONObject.parse(output);
			accessToken = (String) object.get("access_token");

			logger.debug("Box access token retrieved.");

			return accessToken;
		} catch (Exception ex) {
			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException(
					"A0791E.BOX_SERVER_TOKEN_RETRIEVAL_ERROR", ex.getLocalizedMessage());
		}
	}

	private String getJWTAssertion() throws Exception{
		String jwt = null;
		try {
			// Create a new RSA JWK.
			RsaJsonWebKey rsaJsonWebKey = RsaJwkGenerator.generateJwk(2048);
			rsaJsonWebKey.setKeyId(keyID);

			// Create the Claims, which will be the content of the JWT.
			JwtClaims claims = new JwtClaims();
			claims.setIssuer(APIKey); // Issuer: the API Key
			claims.setAudience("https://api.box.com/oauth2/token"); // Audience: the Box token endpoint
			claims.setExpirationTimeMinutesInTheFuture(.5f); // Set this to be 30 seconds in the future. Unit is minutes.
			claims.setGeneratedJwtId(); // Jti: Random string for this request, to ensure uniqueness
			claims.setSubject(AutomationAppID); //Subject: ID of the BOX App User to make requests on behalf of.
			// Marks the subject as a user ID for the token endpoint.
			claims.setStringClaim("box_sub_type", "user");

			// Create a JSON Web Signature to sign the JWT content.
			JsonWebSignature jws = new JsonWebSignature();
			jws.setPayload(claims.toJson());

			RSAPrivateKey priKey = getPrivateKey();

			jws.setKey(priKey);
			// The kid header equals keyID, letting Box select the matching public key.
			jws.setKeyIdHeaderValue(rsaJsonWebKey.getKeyId());
			// RS256 matches the RSA key returned by getPrivateKey.
			jws.setAlgorithmHeaderValue("RS256");

			// Sign the JWT
			jwt = jws.getCompactSerialization();

			return jwt;
		} 
		catch (Exception ex) {
			logger.error("Fail to get JWT assertion:" + ex.getMessage());	
			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException (
					"A0793E.BOX_JWT_ASSERTION_CREATION_ERROR", ex.getLocalizedMessage());			
		}
	}
	
	/**
	 * Returns the cached key when it is already RSA; otherwise loads and caches it so later
	 * assertions skip the file.
	 */
	private RSAPrivateKey getPrivateKey() throws InvalidKeyException, FileNotFoundException, IOException, ClassNotFoundException, NoSuchAlgorithmException, InvalidKeySpecException, SignatureException {
		
		if (privateKey != null && privateKey instanceof RSAPrivateKey ) {
			return (RSAPrivateKey)privateKey;
		}
		else {	
			// Resolved relative to this class's package unless the path starts with '/'.
			InputStream fis = this.getClass().getResourceAsStream(this.privateKeyFile);
			DataInputStream dis = new DataInputStream(fis);
			// Sizes the buffer from available(), then reads that many bytes in one call.
			byte[] privateBytes = new byte[dis.available()];
			dis.readFully(privateBytes);
			dis.close();
			fis.close();

			// Create private RSA key object.
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			// Expects raw DER PKCS#8 bytes; a PEM text file would fail in generatePrivate.
			EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(privateBytes);
			privateKey = keyFactory.generatePrivate(privateKeySpec);
			
			return (RSAPrivateKey)privateKey;				
		}
	}

}
