/*
 * Builds Instruction records from flow elements and from non-flow services. Each _prep method
 * chooses which constructor arguments to fill, such as the service name, the from and to paths or
 * the map path, and passes null for the rest. Invoke-type elements get their service name from
 * HandlerUtil.flowElementService, held in one shared instance. ename gives the string key for an
 * enum constant, as used for IData keys in ExecPathItem.
 */
package wm.bci.stats;

import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowInvoke;
import com.wm.lang.flow.FlowMapCopy;
import com.wm.lang.flow.FlowMapDelete;
import com.wm.lang.flow.FlowMapForEach;
import com.wm.lang.flow.FlowMapInvoke;
import com.wm.lang.flow.FlowMapSet;
import com.wm.lang.flow.FlowSequence;
import com.wm.lang.flow.MapWmPathInfo;
import com.wm.lang.ns.NSService;

public class InstWrap {
	private HandlerUtil util = new HandlerUtil();

	public Instruction _prepFlowState(FlowElement node) {
		// Bare record: no service name and no paths.
		return new Instruction(node, null, null, null, null);
	}

	public Instruction _prepFlowSequence(FlowSequence flowSequence) {
		Instruction instruction = _prepFlowState(flowSequence);
		instruction.flowType = flowSequence.getFormType();
		return instruction;
	}

	public Instruction _prepFlowMapDelete(FlowMapDelete flowmapdelete, MapWmPathInfo mapPath) {
		return new Instruction(flowmapdelete, null, null, null, mapPath);
	}

	public Instruction _prepFlowMapSet(FlowMapSet flowmapset, MapWmPathInfo mapPath) {
		return new Instruction(flowmapset, null, null, null, mapPath);
	}

	public Instruction _prepFlowMapCopy(FlowMapCopy flowmapcopy, MapWmPathInfo fromPath, MapWmPathInfo toPath) {
		return new Instruction(flowmapcopy, null, fromPath, toPath, null);
	}

	public Instruction _prepFlowMapForEach(FlowMapForEach flowmapforeach, MapWmPathInfo inarrayPathInfo,
			MapWmPathInfo outarrayPathInfo) {
		// The from and to slots are filled from the element's own in-array and out-array path
		// infos.
		return new Instruction(flowmapforeach, null, flowmapforeach.getInarrayPathInfo(),
				flowmapforeach.getOutarrayPathInfo(), null);
	}

	public Instruction _prepFlowMapInvoke(FlowMapInvoke flowmapinvoke) {
		return new Instruction(flowmapinvoke, util.flowElementService(flowmapinvoke), null, null, null);
	}

	public Instruction _prepFlowInvoke(FlowInvoke flowinvoke) {
		return new Instruction(flowinvoke, util.flowElementService(flowinvoke), null, null, null);
	}

	public Instruction _prepFlowElementService(FlowElement flowElement) {
		// The service name is null unless the element is a FlowMapInvoke or FlowInvoke.
		return new Instruction(flowElement, util.flowElementService(flowElement), null, null, null);
	}

	public Instruction _prepNonFlowService(NSService nsService) {
		return new Instruction(-4, nsService.getServiceType().toString(), nsService.getNSName().getFullName(), null, 0, null, null, null, null);
	}

	public Instruction _prepNonFlowService(NSService nsService, String currentPath) {
		// Same as the overload above, but passes currentPath where that one passes null.
		return new Instruction(-4, nsService.getServiceType().toString(), nsService.getNSName().getFullName(), null, 0, currentPath, null, null, null);
	}

	public static String ename(Enum<?> e) {
		// name() gives the declared constant name regardless of any toString override, so keys
		// stay fixed.
		return e.name();
	}
}
