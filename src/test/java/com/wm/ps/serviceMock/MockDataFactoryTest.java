/*
 * Checks that MockDataFactory can be written as a lambda over service, pipeline and status, and
 * that createData returns the lambda's result. It also checks that the lambda passes through
 * ObjectOutputStream, which throws NotSerializableException unless the interface is Serializable.
 */
package com.wm.ps.serviceMock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.wm.app.b2b.server.BaseService;
import com.wm.app.b2b.server.invoke.ServiceStatus;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.Test;

class MockDataFactoryTest {
	@Test
	void callersImplementTheContractAndShipItSerialized() throws Exception {
		MockDataFactory factory = (svc, pipeline, status) -> {
			IDataUtil.put(pipeline.getCursor(), "mocked", "yes");
			return pipeline;
		};
		IData pipeline = IDataFactory.create();
		assertSame(pipeline, factory.createData(new BaseService(), pipeline, new ServiceStatus()));
		assertEquals("yes", IDataUtil.getString(pipeline.getCursor(), "mocked"));
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(factory);
	}
}
