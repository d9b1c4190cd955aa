// Stand-in for the application server's JAAS login "DefaultPrincipalMapping" (outside code that cannot be had
// here): maps a J2C authentication alias to a user and password. The aliases are the lines alias=user/password
// of the file named by the system property stubs.authdata, else of the classpath resource j2c-authdata.properties.
package stubs.was;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

public class PrincipalMappingLoginModule implements LoginModule
{
	public static final String LOGIN = "DefaultPrincipalMapping";
	public static final String ALIAS_KEY = "com.ibm.mapping.authDataAlias";

	/** Carries the mapping properties from the caller's handler to the login. */
	public static class MappingCallback implements Callback
	{
		public Map<?, ?> properties;
	}

	private Subject subject;
	private CallbackHandler handler;
	private PasswordCredential credential;

	/** Installs the login DefaultPrincipalMapping unless the JAAS configuration already has it. */
	public static synchronized void register()
	{
		Configuration current;
		try
		{
			current = Configuration.getConfiguration();
		}
		catch (SecurityException e)
		{
			current = null;
		}
		// Where an entry for this login name already exists, it is left in place; otherwise a new
		// Configuration answers for that name and passes every other name to the one found before,
		// or null when there was none.
		if (current != null && current.getAppConfigurationEntry(LOGIN) != null)
			return;
		Configuration previous = current;
		AppConfigurationEntry[] entry = { new AppConfigurationEntry(PrincipalMappingLoginModule.class.getName(),
				AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, Map.of()) };
		Configuration.setConfiguration(new Configuration()
		{
			@Override
			public AppConfigurationEntry[] getAppConfigurationEntry(String name)
			{
				return LOGIN.equals(name) ? entry : previous == null ? null : previous.getAppConfigurationEntry(name);
			}
		});
	}

	@Override
	public void initialize(Subject subject, CallbackHandler handler, Map<String, ?> sharedState, Map<String, ?> options)
	{
		this.subject = subject;
		this.handler = handler;
	}

	@Override
	public boolean login() throws LoginException
	{
		MappingCallback callback = new MappingCallback();
		try
		{
			handler.handle(new Callback[] { callback });
		}
		catch (Exception e)
		{
			throw (LoginException) new LoginException("The mapping properties cannot be read: " + e).initCause(e);
		}
		Object alias = callback.properties == null ? null : callback.properties.get(ALIAS_KEY);
		String entry = aliases().getProperty(String.valueOf(alias));
		if (entry == null)
			throw new LoginException("No authentication data for the alias " + alias);
		int slash = entry.indexOf('/');
		String user = slash < 0 ? entry : entry.substring(0, slash);
		// Both parts are trimmed, and an entry without a slash gives an empty password; the
		// server's own authentication data keeps user and password as separate fields, so it does
		// no such splitting.
		String password = slash < 0 ? "" : entry.substring(slash + 1);
		credential = new PasswordCredential(user.trim(), password.trim().toCharArray());
		return true;
	}

	private static Properties aliases() throws LoginException
	{
		String file = System.getProperty("stubs.authdata");
		Properties aliases = new Properties();
		try (InputStream in = file != null ? new FileInputStream(file)
				: PrincipalMappingLoginModule.class.getClassLoader().getResourceAsStream("j2c-authdata.properties"))
		{
			if (in == null)
				throw new LoginException("No authentication data file j2c-authdata.properties");
			aliases.load(in);
		}
		catch (IOException e)
		{
			throw new LoginException("The authentication data cannot be read: " + e.getMessage());
		}
		return aliases;
	}

	@Override
	public boolean commit()
	{
		subject.getPrivateCredentials().add(credential);
		return true;
	}

	@Override
	public boolean abort()
	{
		credential = null;
		return true;
	}

	@Override
	public boolean logout()
	{
		subject.getPrivateCredentials().remove(credential);
		return true;
	}
}
