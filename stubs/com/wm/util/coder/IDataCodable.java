// Stands in for the host server's interface com.wm.util.coder.IDataCodable.
package com.wm.util.coder;

import com.wm.data.IData;

public interface IDataCodable {
	IData getIData();

	void setIData(IData data);
}
