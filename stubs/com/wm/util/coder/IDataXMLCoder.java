// Stands in for the host server's class com.wm.util.coder.IDataXMLCoder; the XML is written and
// read by the JDK's java.beans XMLEncoder and XMLDecoder.
package com.wm.util.coder;

import com.wm.data.IData;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IDataXMLCoder extends IDataCoder {
	@Override
	public void encode(OutputStream out, IData data) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (XMLEncoder encoder = new XMLEncoder(bytes)) {
			encoder.writeObject(toPlain(data));
		}
		out.write(bytes.toByteArray());
	}

	@Override
	public IData decode(InputStream in) throws IOException {
		IOException[] failure = new IOException[1];
		XMLDecoder decoder = new XMLDecoder(in, null, e -> failure[0] = new IOException(e));
		try {
			Object plain = decoder.readObject();
			if (failure[0] != null) {
				throw failure[0];
			}
			return toIData(plain);
		} catch (RuntimeException e) {
			throw new IOException("Not an XML IData document", e);
		}
	}
}
