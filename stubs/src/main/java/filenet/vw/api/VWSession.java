// Stand-in for the process engine's filenet.vw.api.VWSession (outside code that cannot be had here).
// A session on one connection point of the process engine found through the content engine's URI
// (system property filenet.pe.bootstrap.ceuri, the seed file; ce-seed.xml when unset).
package filenet.vw.api;

import java.util.Properties;

import javax.mail.Session;

import org.w3c.dom.Element;

import stubs.pe.ProcessEngine;

public class VWSession
{
	private Element connectionPoint;
	private boolean loggedOn;
	private String bootstrapCEURI;

	/** A session not yet logged on. */
	public VWSession()
	{
	}

	public VWSession(String connectionPointName) throws VWException
	{
		logon(connectionPointName);
	}

	/** The content engine the process engine is found through; unset means the system property filenet.pe.bootstrap.ceuri. */
	public void setBootstrapCEURI(String uri)
	{
		bootstrapCEURI = uri;
	}

	/** The web application the engine's links point at; the stand-in serves none, so it is ignored. */
	public void setDefaultWebApplication(int application)
	{
	}

	public void logon(String connectionPointName) throws VWException
	{
		String uri = bootstrapCEURI != null ? bootstrapCEURI : System.getProperty("filenet.pe.bootstrap.ceuri", "ce-seed.xml");
		Element domain;
		try
		{
			domain = ProcessEngine.domain(uri);
		}
		catch (RuntimeException e)
		{
			throw new VWException("VWSession.noEngine", "No process engine at {0}: {1}", uri, e.getMessage());
		}
		connectionPoint = connectionPointName == null ? null : ProcessEngine.child(domain, "connectionPoint", connectionPointName);
		if (connectionPoint == null)
			throw new VWException("VWSession.noConnectionPoint", "The connection point {0} does not exist at {1}.", connectionPointName, uri);
		loggedOn = true;
	}

	public String getConnectionPointName()
	{
		return connectionPoint.getAttribute("name");
	}

	public int getIsolatedRegion()
	{
		return Integer.parseInt(connectionPoint.getAttribute("isolatedRegion"));
	}

	public void logoff() throws VWException
	{
		checkLoggedOn();
		loggedOn = false;
	}

	/** The user's preferences; a user who has set none gets an empty e-mail address. */
	public VWUserInfo fetchUserInfo(String userName) throws VWException
	{
		checkLoggedOn();
		Element user = ProcessEngine.child(connectionPoint, "user", userName);
		return new VWUserInfo(user == null ? null : ProcessEngine.attribute(user, "email"));
	}

	public VWApplicationSpace fetchApplicationSpace(String name, int options) throws VWException
	{
		checkLoggedOn();
		Element space = ProcessEngine.child(connectionPoint, "applicationSpace", name);
		if (space == null)
			throw new VWException("VWSession.noApplicationSpace", "The application space {0} does not exist in region {1}.", name, getIsolatedRegion());
		return new VWApplicationSpace(space);
	}

	/** A mail session for the region's SMTP settings (attributes smtpHost and smtpPort). */
	public Session createMailSession() throws VWException
	{
		checkLoggedOn();
		String host = ProcessEngine.attribute(connectionPoint, "smtpHost");
		if (host == null)
			throw new VWException("VWSession.noMail", "No mail server is set for connection point {0}.", getConnectionPointName(), null);
		Properties properties = new Properties();
		properties.put("mail.smtp.host", host);
		String port = ProcessEngine.attribute(connectionPoint, "smtpPort");
		if (port != null)
			properties.put("mail.smtp.port", port);
		return Session.getInstance(properties);
	}

	private void checkLoggedOn() throws VWException
	{
		if (!loggedOn)
			throw new VWException("VWSession.loggedOff", "The session on {0} is logged off.", connectionPoint == null ? null : getConnectionPointName(), null);
	}

	public VWSystemConfiguration fetchSystemConfiguration()
	{
		checkLoggedOn();
		return new VWSystemConfiguration(connectionPoint);
	}

	public VWRegionAdministration fetchRegionAdministration()
	{
		return new VWRegionAdministration(connectionPoint);
	}

	/** Transfers the workflow to the region (<workflow name>XPDL</workflow>); it replaces one of the same name. */
	public void transfer(VWWorkflowDefinition definition)
	{
		checkLoggedOn();
		synchronized (connectionPoint.getOwnerDocument())
		{
			Element old = ProcessEngine.child(connectionPoint, "workflow", definition.getName());
			if (old != null)
				connectionPoint.removeChild(old);
			Element workflow = connectionPoint.getOwnerDocument().createElement("workflow");
			workflow.setAttribute("name", definition.getName());
			workflow.setTextContent(definition.toXPDL());
			connectionPoint.appendChild(workflow);
		}
	}

	/** The region's workflow of that name, as last transferred. */
	public VWWorkflowDefinition fetchWorkflowDefinition(String name)
	{
		checkLoggedOn();
		synchronized (connectionPoint.getOwnerDocument())
		{
			Element workflow = ProcessEngine.child(connectionPoint, "workflow", name);
			if (workflow == null)
				throw new VWException("VWSession.noWorkflow", "The workflow {0} does not exist in region {1}.", name, getIsolatedRegion());
			return new VWWorkflowDefinition(workflow.getAttribute("name"), workflow.getTextContent());
		}
	}
}
