// Stand-in for the application server's hand-over of the web caller's identity to the content engine's client
// (outside behaviour that cannot be had here): while a request runs, the engine's UserContext works as the
// request's authenticated user.
package stubs.was;

import java.io.IOException;
import java.security.Principal;

import javax.security.auth.Subject;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import com.filenet.api.util.UserContext;

public class CallerSubjectFilter implements Filter
{
	public void init(FilterConfig config)
	{
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException
	{
		Principal caller = ((HttpServletRequest) request).getUserPrincipal();
		if (caller == null)
		{
			chain.doFilter(request, response);
			return;
		}
		Subject subject = new Subject();
		subject.getPrincipals().add(caller);
		UserContext.get().pushSubject(subject);
		try
		{
			chain.doFilter(request, response);
		}
		finally
		{
			UserContext.get().popSubject();
		}
	}

	public void destroy()
	{
	}
}
