// Stand-in engine behind the content engine's API: com.filenet.api.core.ContentTransfer, one content element whose
// bytes are read from the capture source and kept in memory.
package stubs.ce;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.exception.ExceptionCode;

public class ContentTransferObject extends CeObject
{
	public void setCaptureSource(InputStream source)
	{
		try
		{
			// The whole stream is read at once, and ContentSize is set before any save. The engine
			// reads the capture source only when the owning object is saved, and it fills in
			// ContentSize itself.
			byte[] content = source.readAllBytes();
			put("Content", content);
			put("ContentSize", (double) content.length);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	public InputStream accessContentStream()
	{
		byte[] content = (byte[]) values.get("Content");
		if (content == null)
			throw new EngineRuntimeException(ExceptionCode.E_OBJECT_NOT_FOUND, "content");
		return new ByteArrayInputStream(content);
	}
}
