// Stand-in for the process engine's filenet.vw.server.rpc.chrpc.CHCaseHistResult (outside code that cannot be had
// here): one row of a case-history store (see CHSession). The stand-in returns whole results, so no row is a paging
// token record.
package filenet.vw.server.rpc.chrpc;

import java.util.Date;

import org.w3c.dom.Element;

import stubs.ce.Values;

public class CHCaseHistResult
{
	private final Element row;

	CHCaseHistResult(Element row)
	{
		this.row = row;
	}

	private String text(String name)
	{
		return row.hasAttribute(name) ? row.getAttribute(name) : null;
	}

	private Date date(String name)
	{
		return row.hasAttribute(name) ? Values.parseDate(row.getAttribute(name)) : null;
	}

	public boolean isTokenRecord()
	{
		return false;
	}

	public boolean getMoreData()
	{
		return false;
	}

	public String getPagingToken()
	{
		return null;
	}

	public String getCH_TYPE()
	{
		return text("type");
	}

	public String getCH_REFERENCE_ID()
	{
		return text("referenceId");
	}

	public String getCH_ENTITY_ID()
	{
		return text("entityId");
	}

	public String getCH_ID()
	{
		return text("id");
	}

	public String getCH_NAME()
	{
		return text("name");
	}

	public String getCH_STATUS()
	{
		return text("status");
	}

	public String getCH_USER_NAME()
	{
		return text("user");
	}

	public Integer getCH_SEQ()
	{
		return row.hasAttribute("seq") ? Integer.valueOf(row.getAttribute("seq")) : null;
	}

	public Date getCH_START_TIME()
	{
		return date("start");
	}

	public Date getCH_END_TIME()
	{
		return date("end");
	}

	public Date getCH_EVENT_TIME()
	{
		return date("time");
	}
}
