/*
 * Stateless helpers for flow paths and elements. They strip or read ".$n" loop markers in path
 * strings, resolve a child's position under its parent to fill an unresolved "-1" path tail, and
 * name or match the services that flow elements invoke.
 */
package wm.bci.stats;

import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowInvoke;
import com.wm.lang.flow.FlowMapForEach;
import com.wm.lang.flow.FlowMapInvoke;
import com.wm.lang.flow.FlowPathInfo;
import com.wm.lang.flow.MapIf;
import com.wm.lang.ns.NSService;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HandlerUtil {
	public static final String SEPARATOR_PATH_MAPACTION = ";";
	public static final String EMPTY_STRING = "";

	public String normalizeLoopingSyntax(String path) {
		// Example: "a.$3.b" becomes "a.b", and "a.$12" becomes "a".
		String patternString = "\\.\\$\\d+";
		Pattern pattern = Pattern.compile(patternString);
		Matcher m = pattern.matcher(path);
		return m.replaceAll(EMPTY_STRING);
	}

	public String getIterationFromLoopingSyntax(String path) {
		try {
			// Returns the text between the first ".$" and the next one: "a.$3" gives "3", while
			// "a.$3.b" gives "3.b"; no marker, or a null path, gives "".
			String[] splitPaths = path.split("\\.\\$");
			if (splitPaths.length <= 1) {
				return EMPTY_STRING;
			}
			return splitPaths[1];
		} catch (Exception e) {
			e.printStackTrace();
			return EMPTY_STRING;
		}
	}

	protected boolean isParentFlowMapForEach(FlowElement node) {
		boolean foreach = false;
		// Looks two levels up: true only when the grandparent is a FlowMapForEach; no parent gives
		// false.
		if (node.getParent() != null) {
			if (node.getParent().getParent() instanceof FlowMapForEach && !foreach) {
				foreach = true;
			}
		}
		return foreach;
	}

	protected String flowElementService(FlowElement element) {
		if (element instanceof FlowMapInvoke) {
			return ((FlowMapInvoke) element).getService().getFullName();
		} else if (element instanceof FlowInvoke) {
			return ((FlowInvoke) element).getService().getFullName();
		}
		return null;
	}

	protected Comparable<Instruction> nsSvcComparable(final NSService nsService) {
		return new Comparable<Instruction>() {
			@Override
			public int compareTo(Instruction inst) {
				// compareTo gives 0 only when the instruction's NSName equals the service's full
				// name; null or empty names and mismatches give 1, so it serves only for equality
				// tests such as ExecPathItem's BySpecifics searches.
				if (inst == null) {
					return 1;
				}
				if (inst.NSName == null || inst.NSName.isEmpty()) {
					return 1;
				} else if (!inst.NSName.equals(nsService.getNSName().getFullName())) {
					return 1;
				}
				return 0;
			}
		};
	}

	protected String cleanCurrentPath(String currentPath, FlowElement parent, FlowElement child) {
		try {
			// Example: "0/-1" loses its last two characters and becomes "0/2" when child is the
			// parent's third node; any exception, such as a null parent, yields "-1".
			if (currentPath.endsWith("-1")) {
				currentPath = currentPath.substring(0, currentPath.length() - 2);
				currentPath = currentPath.concat(String.valueOf(indexOf(parent.getNodes(), child)));
			}
			return currentPath;
		} catch (Exception e) {
			return "-1";
		}
	}

	protected int indexOf(FlowElement[] children, FlowElement child) {
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				boolean mapIfChildPathMatched = true;
				// MapIf elements must also match by created path up to the last ";"; a path
				// without ";" makes substring throw, which cleanCurrentPath turns into "-1".
				if (child instanceof MapIf || children[i] instanceof MapIf) {
					String originalChildPath = FlowPathInfo.current().createPath(children[i]);
					originalChildPath = originalChildPath.substring(0, originalChildPath.lastIndexOf(SEPARATOR_PATH_MAPACTION));
					String currentChildPath = FlowPathInfo.current().createPath(child);
					currentChildPath = currentChildPath.substring(0, currentChildPath.lastIndexOf(SEPARATOR_PATH_MAPACTION));
					mapIfChildPathMatched = originalChildPath.equals(currentChildPath);
				}
				if (children[i].equals(child) && mapIfChildPathMatched) {
					return i;
				}
			}
		}
		return -1;
	}

	public Object getFieldvalue(Class<?> fromClass, Object fromObject, String fieldName) {
		Throwable error = null;
		try {
			// getDeclaredField sees only fields declared on fromClass itself, not inherited ones;
			// callers tell failure apart by checking whether the result is a Throwable.
			Field field = fromClass.getDeclaredField(fieldName);
			field.setAccessible(true);
			return field.get(fromObject);
		} catch (Throwable t) {
			// Any failure, such as a missing field, returns the exception itself in place of a value.
			error = t;
		}
		return error;
	}

	/**
	 * Whether the given flow type denotes a service element.
	 * */
	public boolean isServiceTypeElement(String flowType) {
		// Exact, case-sensitive matches only; null gives false.
		return "ROOT".equals(flowType) || "service".equals(flowType)
				|| "java/unknown".equals(flowType)
				|| "java/default".equals(flowType)
				|| "java/c".equals(flowType)
				|| "xsltservice/unknown".equals(flowType)
				|| "AdapterService/unknown".equals(flowType);
	}
}
