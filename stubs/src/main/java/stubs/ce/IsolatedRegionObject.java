// Stand-in engine behind the content engine's API: com.filenet.api.admin.IsolatedRegion, an object of the domain's
// configuration (see Gcd).
package stubs.ce;

import com.filenet.api.collection.PEConnectionPointSet;

public class IsolatedRegionObject extends CeObject
{
	public PEConnectionPointSet get_PEConnectionPoints()
	{
		return CeSet.create(PEConnectionPointSet.class, Gcd.referring(Gcd.of(domain), "PEConnectionPoint", "IsolatedRegion", id), null);
	}
}
