/*
 * Holds the data of one node in an execution tree and carries it in and out of IData, so trees can
 * be reported on and written to model files. The flow constructors take the type, the enclosing
 * flow service name and the step path from a FlowElement. getIData and setIData turn every field
 * into text under InstWrap.ename keys and back again. Identity leaves out the counts, ID, labels
 * and path strings, so these can change without changing equals or hashCode.
 */
package wm.bci.stats;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowPathInfo;
import com.wm.lang.flow.FlowRoot;
import com.wm.lang.flow.MapWmPathInfo;
import com.wm.util.coder.IDataCodable;

import java.util.Objects;

/**
 * One step of an execution path: a flow element, a service or a package, with its visit counts.
 * Two instructions are the same step when flow type, NSName, serviceName, currentPath and packageName
 * match.
 */
public class Instruction implements IDataCodable {

	public int ID;
	public String flowType;
	public String displayText;
	public String packageName;
	public String packageVersion;
	/** Full name of the flow service that holds the step, or of the service itself. */
	public String NSName;
	/** Name of the service that the step invokes. */
	public String serviceName;
	public int nodeIndex;
	public String currentPath;
	public String mapPathString;
	public String fromPathString;
	public String toPathString;
	/**
	 * Set by whoever records the run; getStatData reads it to decide whether a step counts as
	 * visited.
	 */
	public long visitCount;
	/**
	 * childCount and visitedChildCount stay 0 until Reporter.getStatData fills them bottom-up. In
	 * ReporterTest, a step that ran and has one child that did not run gets 2 and 1.
	 */
	public long childCount;
	public long visitedChildCount;

	/**
	 * Leaves every field null or zero; it is used before setIData or when fields are set one by
	 * one.
	 */
	public Instruction() {
	}

	/**
	 * Takes the flow type and path of the node, and the name of the flow service from its FlowRoot.
	 */
	public Instruction(FlowElement node, String serviceName, MapWmPathInfo fromPath, MapWmPathInfo toPath,
			MapWmPathInfo mapPath) {
		// ID and nodeIndex start at 0, and the path comes from FlowPathInfo for the node's
		// position in its flow.
		this(0, node.getFlowType(), flowServiceName(node), serviceName, 0, FlowPathInfo.current().createPath(node),
				fromPath, toPath, mapPath);
	}

	public Instruction(int ID, String flowType, String NSName, String serviceName, int nodeIndex, String currentPath,
			MapWmPathInfo fromPath, MapWmPathInfo toPath, MapWmPathInfo mapPath) {
		this.ID = ID;
		this.flowType = flowType;
		this.NSName = NSName;
		this.serviceName = serviceName;
		this.nodeIndex = nodeIndex;
		this.currentPath = currentPath;
		this.fromPathString = pathString(fromPath);
		this.toPathString = pathString(toPath);
		this.mapPathString = pathString(mapPath);
	}

	/**
	 * Climbs getParent to the topmost element. Only a tree rooted in a FlowRoot yields a name; a
	 * detached element gives null.
	 */
	private static String flowServiceName(FlowElement node) {
		while (node.getParent() != null) {
			node = node.getParent();
		}
		return node instanceof FlowRoot ? ((FlowRoot) node).getNSName().getFullName() : null;
	}

	private static String pathString(MapWmPathInfo path) {
		// Keeps null as null instead of the text "null", so getIData leaves the key out.
		return path == null ? null : path.toString();
	}

	public void setDisplayText(String displayText) {
		this.displayText = displayText;
	}

	public void setFromPathString(String fromPathString) {
		this.fromPathString = fromPathString;
	}

	public void setCurrentPath(String currentPath) {
		this.currentPath = currentPath;
	}

	public void setFlowType(String flowType) {
		this.flowType = flowType;
	}

	/**
	 * Values are kept as text under the InstToken names, flowType under Type; null fields are left
	 * out.
	 */
	@Override
	public IData getIData() {
		IData data = IDataFactory.create();
		IDataCursor cursor = data.getCursor();
		// ID, nodeIndex and the three counts are primitives, so they are always written, even as
		// "0". Only the string fields can be skipped.
		put(cursor, InstToken.ID, ID);
		put(cursor, InstToken.Type, flowType);
		put(cursor, InstToken.displayText, displayText);
		put(cursor, InstToken.packageName, packageName);
		put(cursor, InstToken.packageVersion, packageVersion);
		put(cursor, InstToken.NSName, NSName);
		put(cursor, InstToken.serviceName, serviceName);
		put(cursor, InstToken.nodeIndex, nodeIndex);
		put(cursor, InstToken.currentPath, currentPath);
		put(cursor, InstToken.mapPathString, mapPathString);
		put(cursor, InstToken.fromPathString, fromPathString);
		put(cursor, InstToken.toPathString, toPathString);
		put(cursor, InstToken.visitCount, visitCount);
		put(cursor, InstToken.childCount, childCount);
		put(cursor, InstToken.visitedChildCount, visitedChildCount);
		cursor.destroy();
		return data;
	}

	/**
	 * String.valueOf turns numbers into decimal text, so a visitCount of 2 becomes "2". A null
	 * value writes no key at all.
	 */
	private static void put(IDataCursor cursor, InstToken token, Object value) {
		if (value != null) {
			IDataUtil.put(cursor, InstWrap.ename(token), String.valueOf(value));
		}
	}

	@Override
	public void setIData(IData data) {
		IDataCursor cursor = data.getCursor();
		// Every field is overwritten: a missing string key sets the field to null and a missing
		// number sets it to 0. A number key holding non-numeric or empty text makes parseInt or
		// parseLong throw NumberFormatException.
		ID = Integer.parseInt(get(cursor, InstToken.ID, "0"));
		flowType = get(cursor, InstToken.Type, null);
		displayText = get(cursor, InstToken.displayText, null);
		packageName = get(cursor, InstToken.packageName, null);
		packageVersion = get(cursor, InstToken.packageVersion, null);
		NSName = get(cursor, InstToken.NSName, null);
		serviceName = get(cursor, InstToken.serviceName, null);
		nodeIndex = Integer.parseInt(get(cursor, InstToken.nodeIndex, "0"));
		currentPath = get(cursor, InstToken.currentPath, null);
		mapPathString = get(cursor, InstToken.mapPathString, null);
		fromPathString = get(cursor, InstToken.fromPathString, null);
		toPathString = get(cursor, InstToken.toPathString, null);
		visitCount = Long.parseLong(get(cursor, InstToken.visitCount, "0"));
		childCount = Long.parseLong(get(cursor, InstToken.childCount, "0"));
		visitedChildCount = Long.parseLong(get(cursor, InstToken.visitedChildCount, "0"));
		cursor.destroy();
	}

	/**
	 * Returns the default only when the key is absent; text that is present, even empty text, is
	 * returned as it is.
	 */
	private static String get(IDataCursor cursor, InstToken token, String missing) {
		String value = IDataUtil.getString(cursor, InstWrap.ename(token));
		return value == null ? missing : value;
	}

	@Override
	public int hashCode() {
		// Uses the same five fields as equals, which keeps the two consistent for hash-based sets
		// and maps.
		return Objects.hash(flowType, NSName, serviceName, currentPath, packageName);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		Instruction other = (Instruction) obj;
		// Objects.equals treats two nulls as equal. For example, two visits of an INVOKE at path
		// "0" with visitCount 1 and 2 are the same step.
		return Objects.equals(flowType, other.flowType) && Objects.equals(NSName, other.NSName)
				&& Objects.equals(serviceName, other.serviceName) && Objects.equals(currentPath, other.currentPath)
				&& Objects.equals(packageName, other.packageName);
	}

	@Override
	public String toString() {
		return "Instruction [flowType=" + flowType + ", NSName=" + NSName + ", serviceName=" + serviceName
				+ ", currentPath=" + currentPath + ", displayText=" + displayText + ", visitCount=" + visitCount
				+ ", childCount=" + childCount + ", visitedChildCount=" + visitedChildCount + "]";
	}
}
