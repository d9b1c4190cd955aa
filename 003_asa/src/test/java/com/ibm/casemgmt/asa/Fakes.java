/*
 * Builds the container objects the asa tests need as dynamic proxies, each answering a few methods
 * from captured values and returning null for all others. user and query serve resource tests, and
 * resource injects a SecurityContext by reflection. request serves parameters from a map, and
 * Response records status, headers and body so a test can read them back.
 */
package com.ibm.casemgmt.asa;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;

import org.apache.wink.common.internal.MultivaluedMapImpl;

/**
 * What the container hands the resources and servlets: the caller's security context (injected into the
 * resource's @Context field, as Wink does), the request URI's query parameters, and servlet requests and responses.
 */
public final class Fakes
{
	private Fakes()
	{
	}

	public static SecurityContext user(String name)
	{
		// Every method other than getUserPrincipal, including equals and hashCode, gets null from
		// the handler; for a primitive result the proxy then throws NullPointerException.
		Principal principal = () -> name;
		return (SecurityContext) Proxy.newProxyInstance(Fakes.class.getClassLoader(), new Class<?>[] { SecurityContext.class },
				(self, method, args) -> method.getName().equals("getUserPrincipal") ? principal : null);
	}

	/** A resource as Wink makes it for a request: its @Context SecurityContext field set. */
	public static <T> T resource(T resource, String user) throws ReflectiveOperationException
	{
		// Only fields declared on the resource's own class are seen, not inherited ones; each
		// SecurityContext field gets a new fake for the user.
		for (Field field : resource.getClass().getDeclaredFields())
		{
			if (field.getType() == SecurityContext.class)
			{
				field.setAccessible(true);
				field.set(resource, user(user));
			}
		}
		return resource;
	}

	/** The URI of a request with these query parameters (name, value, name, value, ...). */
	public static UriInfo query(String... nameValues)
	{
		MultivaluedMapImpl<String, String> parameters = new MultivaluedMapImpl<>();
		// Arguments are read in pairs: an odd count throws ArrayIndexOutOfBoundsException on the
		// last name, and a repeated name adds another value.
		for (int i = 0; i < nameValues.length; i += 2)
			parameters.add(nameValues[i], nameValues[i + 1]);
		return (UriInfo) Proxy.newProxyInstance(Fakes.class.getClassLoader(), new Class<?>[] { UriInfo.class },
				(self, method, args) -> method.getName().equals("getQueryParameters") ? parameters : null);
	}

	public static HttpServletRequest request(String user, Map<String, String> parameters)
	{
		Principal principal = () -> user;
		return (HttpServletRequest) Proxy.newProxyInstance(Fakes.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class },
				(self, method, args) -> {
					// getParameter looks the name up in the map, so an absent name gives null;
					// getMethod is always GET.
					switch (method.getName())
					{
					case "getParameter":
						return parameters.get(args[0]);
					case "getUserPrincipal":
						return principal;
					case "getMethod":
						return "GET";
					default:
						return null;
					}
				});
	}

	/** A servlet response that keeps what was written to it. */
	public static class Response
	{
		public int status = 200;
		public String contentType;
		public String characterEncoding;
		public final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		public final StringWriter text = new StringWriter();

		public String body()
		{
			// Bytes written to the output stream win; the writer's text is returned only when the
			// stream got nothing.
			return bytes.size() > 0 ? bytes.toString(StandardCharsets.UTF_8) : text.toString();
		}

		public HttpServletResponse response()
		{
			// Each call builds a new proxy, stream and writer, but all of them write into the same
			// bytes and text fields.
			ServletOutputStream out = new ServletOutputStream()
			{
				// Only the single-byte write is overridden, so array writes reach the buffer one
				// byte at a time through it.
				public void write(int b)
				{
					bytes.write(b);
				}

				public boolean isReady()
				{
					return true;
				}

				public void setWriteListener(WriteListener listener)
				{
				}
			};
			PrintWriter writer = new PrintWriter(text, true);
			return (HttpServletResponse) Proxy.newProxyInstance(Fakes.class.getClassLoader(), new Class<?>[] { HttpServletResponse.class },
					(self, method, args) -> {
						switch (method.getName())
						{
						case "setStatus":
							status = (Integer) args[0];
							return null;
						case "setContentType":
							contentType = (String) args[0];
							return null;
						case "setCharacterEncoding":
							characterEncoding = (String) args[0];
							return null;
						case "getOutputStream":
							return out;
						case "getWriter":
							return writer;
						default:
							return null;
						}
					});
		}
	}
}
