/*
 * Sets up a target object store's event handling for case management. createEventAction finds an
 * event action by name or creates one. The private subscribe turns a class name, an action and
 * event class names into an asynchronous class subscription that includes subclasses, and each
 * public subscription method pairs one fixed action with one fixed set of events. The remaining
 * methods create change preprocessors and the rule reset instance subscription, and they version
 * the component queue definition documents in the extern custom object folder or copy one into a
 * process engine region through a VWSession.
 */
package com.ibm.casemgmt.intgimpl.targetos;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import com.filenet.api.admin.CmChangePreprocessorDefinition;
import com.filenet.api.collection.SubscribedEventList;
import com.filenet.api.constants.RefreshMode;
import com.filenet.api.core.Document;
import com.filenet.api.core.Factory;
import com.filenet.api.core.Folder;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.events.ClassSubscription;
import com.filenet.api.events.CmChangePreprocessorAction;
import com.filenet.api.events.EventAction;
import com.filenet.api.events.InstanceSubscription;
import com.filenet.api.events.SubscribedEvent;
import com.ibm.casemgmt.api.constants.IntegrationType;
import com.ibm.casemgmt.api.objectref.ObjectStoreReference;
import com.ibm.casemgmt.intgimpl.CEConstants;
import com.ibm.casemgmt.intgimpl.CEObject;
import com.ibm.casemgmt.intgimpl.apibridge.ApiBridge;

import filenet.vw.api.VWSession;
import filenet.vw.api.VWSystemConfiguration;

/**
 * Configures a target object store for case management: the event actions with their class subscriptions, and the
 * change preprocessors of the case classes.
 */
public class TargetOSConfig
{
	private final ObjectStoreReference tosRef;

	public TargetOSConfig(ObjectStoreReference tos)
	{
		this.tosRef = tos;
	}

	private ObjectStore tos()
	{
		return tosRef.getFetchlessCEObject();
	}

	/** The event action of that name, made (enabled, running the handler class) when the store has none. */
	public EventAction createEventAction(String name, String handlerClassName)
	{
		// A linear scan over all event actions in which the first exact, case-sensitive name match
		// wins. A second call with the same name returns the saved action and ignores its handler
		// class, even if that class differs.
		Iterator<?> it = tos().get_EventActions().iterator();
		while (it.hasNext())
		{
			EventAction action = (EventAction) it.next();
			if (name.equals(action.get_Name()))
				return action;
		}
		// A null class id creates a plain EventAction.
		EventAction action = Factory.EventAction.createInstance(tos(), null);
		action.getProperties().putValue("Name", name);
		action.getProperties().putValue("DisplayName", name);
		// ProgId names the handler class the action runs.
		action.getProperties().putValue("ProgId", handlerClassName);
		action.getProperties().putValue("IsEnabled", Boolean.TRUE);
		// The action is saved before it is returned, so subscriptions created right after can
		// reference it.
		action.save(RefreshMode.REFRESH);
		return action;
	}

	/** A subscription of the class (and its subclasses) to the events, running the action. */
	private void subscribe(String className, String subscriptionClass, String name, EventAction action, String... eventClasses)
	{
		// A null subscriptionClass, which every caller except the document file/unfile one passes,
		// creates a base ClassSubscription.
		ClassSubscription sub = Factory.ClassSubscription.createInstance(tos(), subscriptionClass);
		sub.set_DisplayName(name);
		// Unlike createEventAction, this looks up no existing subscription, so every call saves a
		// new one.
		sub.getProperties().putValue("Name", name);
		// The class is fetched by name, so an unknown class fails here; the event action the
		// caller passed is already saved by then.
		sub.set_SubscriptionTarget(Factory.ClassDefinition.fetchInstance(tos(), className, null));
		sub.set_IncludeSubclassesRequested(Boolean.TRUE);
		sub.set_EventAction(action);
		SubscribedEventList events = Factory.SubscribedEvent.createList();
		for (String eventClass : eventClasses)
		{
			SubscribedEvent event = Factory.SubscribedEvent.createInstance();
			// Each event class name is fetched as a class definition only to get its id, and that
			// id gives the event class definition.
			event.set_EventClass(Factory.EventClassDefinition.getInstance(tos(), Factory.ClassDefinition.fetchInstance(tos(), eventClass, null).get_Id()));
			events.add(event);
		}
		sub.set_SubscribedEvents(events);
		// Asynchronous, so the handler runs outside the change that raised the event.
		sub.set_IsSynchronous(Boolean.FALSE);
		sub.save(RefreshMode.REFRESH);
	}

	public void createDocumentFileUnfileCustomEventClassSubscription(String className, String subscriptionClass)
	{
		// The only subscription made with a caller-given subscription class; the action name
		// doubles as the subscription name.
		subscribe(className, subscriptionClass, CEConstants.ACM_DOCUMENT_FILE_UNFILE_EVENT_ACTION_NAME,
				createEventAction(CEConstants.ACM_DOCUMENT_FILE_UNFILE_EVENT_ACTION_NAME, CEConstants.ACM_DOCUMENT_FILE_EVENT_HANDLER_CLASS), "FileEvent", "UnfileEvent");
	}

	public void createCaseSubfolderSubscription(String className)
	{
		subscribe(className, null, CEConstants.ACM_CASE_SUBFOLDER_FILE_UNFILE_SUBSCRIPTION_CLASSNAME,
				createEventAction(CEConstants.ACM_CASE_SUBFOLDER_EVENT_ACTION_NAME, CEConstants.ACM_CASE_SUBFOLDER_EVENT_HANDLER_CLASS), "FileEvent", "UnfileEvent");
	}

	public void createCaseCreateSubfoldersSubscription(String className)
	{
		subscribe(className, null, CEConstants.ACM_CREATE_CASE_SUBFOLDERS_SUBSCRIPTION_CLASSNAME,
				createEventAction(CEConstants.ACM_CASE_CREATE_SUBFOLDERS_EVENT_ACTION_NAME, CEConstants.ACM_CREATE_CASE_SUBFOLDERS_EVENT_HANDLER_CLASS), "CreationEvent");
	}

	/** The case events; a P8 store also runs its case creation handler. */
	public void createCaseClassSubscription(String className, IntegrationType integrationType)
	{
		subscribe(className, null, CEConstants.ACM_CASE_FOLDER_FILE_UNFILE_UPDATE_SUBSCRIPTION,
				createEventAction(CEConstants.ACM_CASE_EVENT_ACTION_NAME, CEConstants.ACM_CASE_EVENT_HANDLER_CLASS), "FileEvent", "UnfileEvent", "UpdateEvent");
		// Only P8 integration adds the creation subscription; other integration types get just the
		// file, unfile and update subscription.
		if (integrationType == IntegrationType.P8)
			subscribe(className, null, CEConstants.ACM_CASE_FOLDER_CREATION_SUBSCRIPTION_CLASSNAME,
					createEventAction(CEConstants.ACM_CASE_CREATION_EVENT_ACTION_NAME, CEConstants.ACM_CASE_CREATION_EVENT_HANDLER_CLASS), "CreationEvent");
	}

	public void createTaskClassSubscription(String className)
	{
		// Creation, update and state-change events of the task class and its subclasses all go to
		// one task handler.
		subscribe(className, null, CEConstants.ACM_TASK_EVENT_ACTION_NAME, createEventAction(CEConstants.ACM_TASK_EVENT_ACTION_NAME, CEConstants.ACM_TASK_EVENT_HANDLER_CLASS),
				"CreationEvent", "UpdateEvent", "ChangeStateEvent");
	}

	public void createTaskWorkflowLaunchEventAction(String className)
	{
		subscribe(className, null, CEConstants.TASK_WORKFLOW_LAUNCH_SUBSCRIPTION_CLASS_NAME,
				createEventAction(CEConstants.ACM_TASK_WORKFLOW_LAUNCH_EVENT_ACTION_NAME, CEConstants.ACM_TASK_WORKFLOW_LAUNCH_EVENT_HANDLER_CLASS), "ChangeStateEvent");
	}

	public void createCM8CaseFolderStateChangeSubscription()
	{
		// Subscribes a fixed proxy document class rather than a class given by the caller.
		subscribe(CEConstants.CM8_PROXY_DOCUMENT_CLASS, null, CEConstants.CM8_CREATE_CASE_SUBSCRIPTION_CLASS,
				createEventAction(CEConstants.CM8_CASE_STATE_EVENT_ACTION_NAME, CEConstants.CM8_CASE_EVENT_STATE_HANDLER_CLASS), "CreationEvent");
	}

	public void createIBMBPMWorkflowLaunchEventAction(String className)
	{
		subscribe(className, null, CEConstants.TASK_ONEBPM_WORKFLOW_LAUNCH_EVENT_ACTION_NAME,
				createEventAction(CEConstants.TASK_ONEBPM_WORKFLOW_LAUNCH_EVENT_ACTION_NAME, CEConstants.ACM_TASK_ONEBPM_WORKFLOW_LAUNCH_EVENT_HANDLER_CLASS), "ChangeStateEvent");
	}

	/** A change preprocessor action (enabled, running the handler class). */
	public CmChangePreprocessorAction createChangePreprocessorAction(String displayName, String handlerClassName)
	{
		// There is no look-up by name here, so every call creates and saves a new action, even
		// when the display name is already in use.
		CmChangePreprocessorAction action = Factory.CmChangePreprocessorAction.createInstance(tos(), null);
		action.getProperties().putValue("DisplayName", displayName);
		action.getProperties().putValue("Name", displayName);
		action.getProperties().putValue("ProgId", handlerClassName);
		action.getProperties().putValue("IsEnabled", Boolean.TRUE);
		action.save(RefreshMode.REFRESH);
		return action;
	}

	/** Puts the change preprocessor on the class. */
	public void createChangePreprocessorDefinitions(String className, CmChangePreprocessorAction action, String displayName)
	{
		CmChangePreprocessorDefinition def = Factory.CmChangePreprocessorDefinition.createInstance(tos());
		def.getProperties().putValue("DisplayName", displayName);
		// TargetClass is given the symbolic name read from the fetched class definition, so
		// className must name an existing class.
		def.getProperties().putValue("TargetClass", Factory.ClassDefinition.fetchInstance(tos(), className, null).get_SymbolicName());
		def.getProperties().putValue("PreprocessorAction", action);
		def.getProperties().putValue("IsEnabled", Boolean.TRUE);
		def.save(RefreshMode.REFRESH);
	}

	/**
	 * The rule deployment and export custom events of the class run the rule handlers; the rule reset event raised on
	 * the target folder (a re-initialization raises it on /IBM Case Manager) runs the rule reset handler.
	 */
	public void createRuleSubscription(String className, Folder target)
	{
		// Makes two CustomEvent class subscriptions on the class and one instance subscription on
		// the target folder, finding or creating three event actions along the way.
		subscribe(className, null, CEConstants.ACM_RULE_DEPLOYMENT_CUSTOM_EVENT_SUBSCRIPTION_NAME,
				createEventAction(CEConstants.ACM_RULE_DEPLOYMENT_CUSTOM_EVENT_ACTION_NAME, CEConstants.ACM_RULE_DEPLOYMENT_CUSTOM_EVENT_HANDLER_CLASS), "CustomEvent");
		subscribe(className, null, CEConstants.ACM_RULE_EXPORT_CUSTOM_EVENT_SUBSCRIPTION_NAME,
				createEventAction(CEConstants.ACM_RULE_EXPORT_CUSTOM_EVENT_ACTION_NAME, CEConstants.ACM_RULE_EXPORT_CUSTOM_EVENT_HANDLER_CLASS), "CustomEvent");
		// An instance subscription watches only the target folder object itself, not its class.
		InstanceSubscription sub = Factory.InstanceSubscription.createInstance(tos(), null);
		sub.set_DisplayName(CEConstants.ACM_RULE_RESET_CUSTOM_EVENT_SUBSCRIPTION_NAME);
		sub.getProperties().putValue("Name", CEConstants.ACM_RULE_RESET_CUSTOM_EVENT_SUBSCRIPTION_NAME);
		sub.set_SubscriptionTarget(target);
		sub.set_EventAction(createEventAction(CEConstants.ACM_RULE_RESET_CUSTOM_EVENT_ACTION_NAME, CEConstants.ACM_RULE_RESET_CUSTOM_EVENT_HANDLER_CLASS));
		SubscribedEventList events = Factory.SubscribedEvent.createList();
		SubscribedEvent event = Factory.SubscribedEvent.createInstance();
		event.set_EventClass(Factory.EventClassDefinition.getInstance(tos(), Factory.ClassDefinition.fetchInstance(tos(), "CmAcmRuleResetEvent", null).get_Id()));
		events.add(event);
		sub.set_SubscribedEvents(events);
		sub.set_IsSynchronous(Boolean.FALSE);
		sub.save(RefreshMode.REFRESH);
	}

	public void updateCaseOperationsComponentDefinitionFile(Long version)
	{
		setDefinitionVersion(CEConstants.CASE_OPERATIONS_QUEUE_FILE_NAME, version);
	}

	public void updateILogOperationsComponentDefinitionFile(Long version)
	{
		setDefinitionVersion(CEConstants.ILOG_OPERATIONS_QUEUE_FILE_NAME, version);
	}

	/** Records the version on the component queue definition document in /IBM Case Manager. */
	private void setDefinitionVersion(String name, Long version)
	{
		// Both definition documents are kept in the same extern custom object folder, and a
		// missing document is reported by its name.
		Folder folder = Factory.Folder.fetchInstance(tos(), CEConstants.EXTERN_CUSTOMBOJECT_PATH, null);
		Document doc = CEObject.getDocument(tosRef, folder, name);
		if (doc == null)
			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0087E.UNEXPECTED_ERROR", name);
		// The version is stored as text, so 3L becomes "3". A null version fails with
		// NullPointerException before anything is saved.
		doc.getProperties().putValue("CmAcmDeploymentVersionNumber", version.toString());
		doc.save(RefreshMode.REFRESH);
	}

	public void transferCaseOperationsDefinitionFileToPERegion(VWSession session, String queueName, String userName)
	{
		transferComponentQueueDefinition(CEConstants.CASE_OPERATIONS_QUEUE_FILE_NAME, session, queueName, userName);
	}

	public void transferILogOperationsDefinitionFileToPERegion(VWSession session, String queueName, String userName)
	{
		transferComponentQueueDefinition(CEConstants.ILOG_OPERATIONS_QUEUE_FILE_NAME, session, queueName, userName);
	}

	/**
	 * Creates the component queue of the definition document in /IBM Case Manager (XML whose root element names the
	 * queue and the user it runs as: name and user attributes) in the session's region and commits it; a null queue
	 * or user name is the document's own.
	 */
	private void transferComponentQueueDefinition(String name, VWSession session, String queueName, String userName)
	{
		Folder folder = Factory.Folder.fetchInstance(tos(), CEConstants.EXTERN_CUSTOMBOJECT_PATH, null);
		Document doc = CEObject.getDocument(tosRef, folder, name);
		if (doc == null)
			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0087E.UNEXPECTED_ERROR", name);
		// Only the first content element is read, and try-with-resources closes the stream even
		// when parsing fails.
		try (InputStream in = doc.accessContentStream(0))
		{
			// The content is decoded as UTF-8 and kept as one string because the same text is both
			// parsed and passed on as the queue definition.
			String definition = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			// The XML is parsed only to read the root element's name and user attributes.
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(definition))).getDocumentElement();
			VWSystemConfiguration config = session.fetchSystemConfiguration();
			config.createComponentQueueDefinition(queueName != null ? queueName : root.getAttribute("name"), userName != null ? userName : root.getAttribute("user"),
					definition);
			// The queue definition is committed to the region only here, after it has been added
			// to the fetched configuration.
			config.commit();
		}
		catch (IOException | ParserConfigurationException | SAXException e)
		{
			// I/O, parser setup and XML errors all surface as the same unexpected-error exception,
			// which wraps the cause.
			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0087E.UNEXPECTED_ERROR", e, new Object[0]);
		}
	}
}
