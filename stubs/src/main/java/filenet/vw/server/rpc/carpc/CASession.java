// Stand-in for the process engine's filenet.vw.server.rpc.carpc.CASession (outside code that cannot be had here): a
// session on one case-analyzer store of the domain at a content engine URI; initializing its repository records the
// store as a <caseAnalyzerStore name initialized="true"> element of the seed's <domain>, kept in memory.
package filenet.vw.server.rpc.carpc;

import org.w3c.dom.Element;

import stubs.pe.ProcessEngine;

public class CASession
{
	private final Element domain;
	private final String storeName;

	private CASession(Element domain, String storeName)
	{
		this.domain = domain;
		this.storeName = storeName;
	}

	public static CASession getInstance(Object user, Object password, String ceUri, Object options, String storeName)
	{
		return new CASession(ProcessEngine.domain(ceUri), storeName);
	}

	public void initializeRepository()
	{
		synchronized (domain)
		{
			Element store = ProcessEngine.child(domain, "caseAnalyzerStore", storeName);
			if (store == null)
			{
				store = domain.getOwnerDocument().createElement("caseAnalyzerStore");
				store.setAttribute("name", storeName);
				domain.appendChild(store);
			}
			store.setAttribute("initialized", "true");
		}
	}
}
