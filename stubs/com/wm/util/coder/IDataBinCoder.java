// Stands in for the host server's class com.wm.util.coder.IDataBinCoder; the bytes are Java
// serialization.
package com.wm.util.coder;

import com.wm.data.IData;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class IDataBinCoder extends IDataCoder {
	@Override
	public void encode(OutputStream out, IData data) throws IOException {
		ObjectOutputStream objects = new ObjectOutputStream(out);
		objects.writeObject(data);
		objects.flush();
	}

	@Override
	public IData decode(InputStream in) throws IOException {
		try {
			return toIData(new ObjectInputStream(in).readObject());
		} catch (ClassNotFoundException e) {
			throw new IOException(e);
		}
	}
}
