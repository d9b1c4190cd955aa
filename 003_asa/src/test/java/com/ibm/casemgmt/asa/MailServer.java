/*
 * Starts a GreenMail SMTP server in a class loader that sees only four jars and the JDK, so its
 * mail classes do not clash with the application's. Every GreenMail call goes through reflection
 * on the held instance. received turns each message back into the application's MimeMessage
 * through its raw text, and close stops the server.
 */
package com.ibm.casemgmt.asa;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;

/**
 * GreenMail on localhost, loaded with its own mail library apart from the application's.
 */
public class MailServer implements AutoCloseable
{
	private final Object greenMail;

	public MailServer(int port, String user, String password) throws Exception
	{
		// For each marker class the first jar containing it is taken; for javax/mail only a jar
		// whose URL mentions jakarta.mail counts.
		List<URL> jars = new ArrayList<>();
		for (String resource : new String[] { "com/icegreen/greenmail/util/GreenMail.class", "javax/mail/Session.class",
				"com/sun/activation/registries/LogSupport.class", "org/slf4j/LoggerFactory.class" })
		{
			for (URL url : Collections.list(MailServer.class.getClassLoader().getResources(resource)))
			{
				String jar = url.toString();
				if (resource.startsWith("javax/mail") && !jar.contains("jakarta.mail"))
					continue;
				// A URL like jar:file:/x.jar!/path gives file:/x.jar; a class found in a directory
				// has no !/ there, and this substring throws.
				jars.add(new URL(jar.substring("jar:".length(), jar.indexOf("!/"))));
				break;
			}
		}
		// The platform loader as parent hides the application's classpath, so only these jars
		// supply non-JDK classes.
		ClassLoader loader = new URLClassLoader(jars.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
		Class<?> setup = loader.loadClass("com.icegreen.greenmail.util.ServerSetup");
		greenMail = loader.loadClass("com.icegreen.greenmail.util.GreenMail").getConstructor(setup)
				.newInstance(setup.getConstructor(int.class, String.class, String.class).newInstance(port, "localhost", "smtp"));
		greenMail.getClass().getMethod("setUser", String.class, String.class, String.class).invoke(greenMail, user + "@localhost", user, password);
		// its server threads take the mail library of this loader (their context class loader) as well
		Thread thread = Thread.currentThread();
		ClassLoader previous = thread.getContextClassLoader();
		thread.setContextClassLoader(loader);
		try
		{
			greenMail.getClass().getMethod("start").invoke(greenMail);
		}
		finally
		{
			thread.setContextClassLoader(previous);
		}
	}

	/** The messages received, one per recipient, read back into the application's mail library. */
	public List<MimeMessage> received() throws Exception
	{
		// The array holds MimeMessage objects from the loader's own mail library, which is why
		// Part is loaded from that loader too.
		Object[] messages = (Object[]) greenMail.getClass().getMethod("getReceivedMessages").invoke(greenMail);
		List<MimeMessage> result = new ArrayList<>();
		for (Object message : messages)
		{
			Class<?> util = greenMail.getClass().getClassLoader().loadClass("com.icegreen.greenmail.util.GreenMailUtil");
			Class<?> part = greenMail.getClass().getClassLoader().loadClass("javax.mail.Part");
			String raw = (String) util.getMethod("getWholeMessage", part).invoke(null, message);
			// ISO-8859-1 maps each char up to 0xFF to the byte of the same value, so the raw
			// text's bytes are rebuilt unchanged.
			result.add(new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(raw.getBytes(StandardCharsets.ISO_8859_1))));
		}
		return result;
	}

	@Override
	public void close() throws Exception
	{
		greenMail.getClass().getMethod("stop").invoke(greenMail);
	}
}
