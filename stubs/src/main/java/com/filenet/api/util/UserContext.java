// Stand-in for the content engine's com.filenet.api.util.UserContext (outside code that cannot be had here): the
// subjects a thread works as, and its locale. Subjects are made by checking a user's password against the seed.
package com.filenet.api.util;

import java.security.Principal;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Locale;

import javax.security.auth.Subject;

import com.filenet.api.core.Connection;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.exception.ExceptionCode;

import stubs.ce.CeObject;

public class UserContext
{
	private static final ThreadLocal<UserContext> CONTEXT = ThreadLocal.withInitial(UserContext::new);

	private final Deque<Subject> subjects = new ArrayDeque<>();
	private Locale locale;

	public static UserContext get()
	{
		return CONTEXT.get();
	}

	/**
	 * The stanza is ignored; the content engine uses it to name the JAAS login configuration.
	 */
	public static Subject createSubject(Connection connection, String user, String password, String stanza)
	{
		if (!CeObject.domainOf(connection).authenticate(user, password))
			throw new EngineRuntimeException(ExceptionCode.E_NOT_AUTHENTICATED, user);
		Subject subject = new Subject();
		subject.getPrincipals().add((Principal) () -> user);
		return subject;
	}

	/** The name of the user the thread works as, or null. */
	public static String currentUserName()
	{
		Subject subject = get().getSubject();
		return subject == null || subject.getPrincipals().isEmpty() ? null : subject.getPrincipals().iterator().next().getName();
	}

	public void pushSubject(Subject subject)
	{
		subjects.push(subject);
	}

	public Subject popSubject()
	{
		return subjects.poll();
	}

	public Subject getSubject()
	{
		return subjects.peek();
	}

	public Locale getLocale()
	{
		return locale != null ? locale : Locale.getDefault();
	}

	public void setLocale(Locale locale)
	{
		this.locale = locale;
	}
}
