// Stands in for the host server's class com.wm.util.coder.IDataJSONCoder; the JSON is written and
// read by Jackson.
package com.wm.util.coder;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.wm.data.IData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IDataJSONCoder extends IDataCoder {
	private static final ObjectMapper MAPPER = new ObjectMapper();

	@Override
	public void encode(OutputStream out, IData data) throws IOException {
		out.write(MAPPER.writerWithDefaultPrettyPrinter().writeValueAsBytes(toPlain(data)));
	}

	@Override
	public IData decode(InputStream in) throws IOException {
		return toIData(MAPPER.readValue(in, Object.class));
	}
}
