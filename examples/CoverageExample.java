/*
 * Runs one coverage report end to end outside a live server. It points the server root and the
 * temp directory at target/example, stores the logging settings, and starts the journal and the
 * coverage project. It then builds and registers a small flow service, builds the execution tree
 * of one run by hand with InstWrap, and prints the report and one model file as JSON. The report
 * is taken before createFileReference, because that call turns the loop node into a fileRef leaf.
 */
import com.wm.app.b2b.server.FlowSvcImpl;
import com.wm.app.b2b.server.Resources;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowInvoke;
import com.wm.lang.flow.FlowLoop;
import com.wm.lang.flow.FlowMapCopy;
import com.wm.lang.flow.FlowMapSet;
import com.wm.lang.flow.FlowRoot;
import com.wm.lang.flow.FlowSequence;
import com.wm.lang.ns.NSName;
import com.wm.util.coder.IDataJSONCoder;

import java.io.File;
import java.nio.file.Paths;

import wm.bci.internal.Jurno;
import wm.bci.internal.NSSvcCoverage;
import wm.bci.internal.Reporter;
import wm.bci.internal.ServerJurno;
import wm.bci.projects.CoverageProject;
import wm.bci.stats.ExecPathItem;
import wm.bci.stats.InstWrap;
import wm.bci.stats.Instruction;

/**
 * Does the caller's and the host's part: a server root under target/example, one flow service in
 * the namespace, the execution path of one run, its coverage report and one model file.
 */
public class CoverageExample {
	public static void main(String[] args) throws Exception {
		File home = new File("target/example").getAbsoluteFile();
		File logs = new File(home, "logs");
		logs.mkdirs();
		new File(home, "tmp").mkdirs();
		// Both properties are set before any other call. The temp properties file goes into
		// java.io.tmpdir, where LoggingTest expects tempBCIProperties, and the project's config
		// and store are placed under the server root. Later calls use wherever these point at the
		// time they run.
		System.setProperty(Resources.ROOT_PROPERTY, home.getPath());
		System.setProperty("java.io.tmpdir", new File(home, "tmp").getPath());

		// These settings go into the temp properties file instead of being passed to init. One is
		// the log directory; the other is the flag that adds a console handler to the journal, and
		// only the exact value "true" turns it on.
		NSSvcCoverage.appendTempProperties(NSSvcCoverage._keyServerLogDir, logs.getPath());
		NSSvcCoverage.appendTempProperties(NSSvcCoverage._keyAddSystemStreamHandler, "true");
		IData pipeline = IDataFactory.create();
		// setLogerLevel reads the level from a pipeline, the way a service call would hand it
		// over, and keeps it in the stored metadata. LoggingTest reads it back under the key
		// Level.
		IDataUtil.put(pipeline.getCursor(), NSSvcCoverage.IKEY_LEVEL, "INFO");
		ServerJurno.setLogerLevel(pipeline.getCursor());
		// "-log both" sends the diagnostic log both to WmServiceMockDiag.log in the logs directory
		// and to the console.
		ServerJurno.init(logs, new String[] { "-log", "both" });
		// On first start this writes a default utfconfig under packages/WmServiceMock/config and
		// creates the store under .UTF_store. It also removes model files left in the store.
		CoverageProject project = CoverageProject.instance().intialize();

		// The flow service: MAP (copy, set), s1: INVOKE, LOOP over /items { INVOKE }, TRY { INVOKE }
		FlowMapCopy copy = new FlowMapCopy("/order/id", "/orderId");
		FlowMapSet set = new FlowMapSet("/status");
		FlowElement map = new FlowElement("MAP", null, "prepare", copy, set);
		IDataUtil.put(map.getAsData().getCursor(), "mode", "INPUT");
		FlowInvoke invoke = new FlowInvoke(NSName.create("pub.flow:debugLog"), "s1", null);
		FlowInvoke inLoop = new FlowInvoke(NSName.create("demo.orders:addItem"), null, null);
		FlowLoop loop = new FlowLoop("/items", null, null, inLoop);
		FlowInvoke inTry = new FlowInvoke(NSName.create("demo.orders:commit"), null, "never reached");
		FlowSequence tryStep = new FlowSequence("TRY", null, null, inTry);
		FlowRoot flow = new FlowRoot(NSName.create("demo.orders:process"), map, invoke, loop, tryStep);
		// The flow is registered in the current namespace before reporting, the same way
		// ReporterTest registers its flow before asking for labels.
		Namespace.current().putNode(new FlowSvcImpl(flow));

		// The execution path of one run: every step ran once but the INVOKE inside TRY
		InstWrap wrap = new InstWrap();
		// Each _prep call wraps one flow element in an Instruction. addChild returns the new node,
		// so nested steps are hung off the item it returns.
		ExecPathItem<Instruction> root = new ExecPathItem<>(wrap._prepFlowState(flow));
		ExecPathItem<Instruction> mapItem = root.addChild(wrap._prepFlowState(map));
		mapItem.addChild(wrap._prepFlowMapCopy(copy, copy.getParsedFrom(), copy.getParsedTo()));
		mapItem.addChild(wrap._prepFlowMapSet(set, set.getParsedPath()));
		root.addChild(wrap._prepFlowInvoke(invoke));
		Instruction loopInst = wrap._prepFlowState(loop);
		// A ".$N" suffix on the loop's path is shown as the pass count, so this loop's label ends
		// in [#3], as ReporterTest expects for "LOOP over /items".
		loopInst.setCurrentPath(loopInst.currentPath + ".$3");
		ExecPathItem<Instruction> loopItem = root.addChild(loopInst);
		loopItem.addChild(wrap._prepFlowInvoke(inLoop));
		root.addChild(wrap._prepFlowSequence(tryStep)).addChild(wrap._prepFlowInvoke(inTry));
		// ExecPathItem iterates over every node of the tree. A step counts as unvisited only if
		// its serviceName equals the commit service, so an Instruction whose serviceName is null
		// gets a count of 1.
		for (ExecPathItem<Instruction> item : root) {
			item.element.visitCount = "demo.orders:commit".equals(item.element.serviceName) ? 0 : 1;
		}

		IDataJSONCoder json = new IDataJSONCoder();
		System.out.println("== Coverage report");
		// getStatData fills childCount and visitedChildCount bottom-up and returns the report as
		// IData for the JSON coder.
		json.encode(System.out, Reporter.instance().getStatData(root));
		System.out.println();

		// This writes the loop subtree into a model file in the store and makes loopItem a fileRef
		// leaf whose currentPath is the file name. That is why the name is read only after this
		// call.
		project.getExecModelFileOps().createFileReference(loopItem);
		String fileName = loopItem.element.currentPath;
		System.out.println("== Model file " + fileName + " holds:");
		// The file is read back with the project's configured coder; a file that does not exist
		// reads as an empty IData.
		json.encode(System.out, project.getExecModelFileOps().read(Paths.get(project.getUtfStoreDir().getPath(), fileName)));
		System.out.println();

		Jurno.logger().info("coverage example done");
		ServerJurno.logInfo("coverage report for {0} printed", flow.getNSName().getFullName());
	}
}
