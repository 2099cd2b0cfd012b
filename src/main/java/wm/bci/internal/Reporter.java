/*
 * Gives every item of an execution-path tree a readable display text and then fills in its child
 * and visited counts. getBaseStatData picks the text by flow type. Root and service items show
 * their names. Package items show name and version. Other flow steps are looked up inside their
 * owning flow service through the current Namespace and FlowPathInfo, then labelled from their
 * name, type token and comment. Leaf items collected during that walk seed visitCountUpdate, which
 * sums counts upward one parent level per call. Loop and retry paths go through the HandlerUtil
 * field, both to strip iteration markers for the lookup and to read the iteration number for the
 * label.
 */
package wm.bci.internal;

import com.wm.app.b2b.server.FlowSvcImpl;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowInvoke;
import com.wm.lang.flow.FlowLoop;
import com.wm.lang.flow.FlowMapCopy;
import com.wm.lang.flow.FlowMapDelete;
import com.wm.lang.flow.FlowMapForEach;
import com.wm.lang.flow.FlowMapInvoke;
import com.wm.lang.flow.FlowMapSet;
import com.wm.lang.flow.FlowPathInfo;
import com.wm.lang.flow.FlowRetry;
import com.wm.lang.flow.FlowRoot;
import com.wm.lang.flow.FlowSequence;
import com.wm.lang.flow.MapWmPathInfo;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;

import java.text.Collator;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import wm.bci.stats.ExecPathItem;
import wm.bci.stats.HandlerUtil;
import wm.bci.stats.IDataToken;
import wm.bci.stats.InstToken;
import wm.bci.stats.InstWrap;
import wm.bci.stats.Instruction;

public class Reporter {

    /**
     * Supplies normalizeLoopingSyntax and getIterationFromLoopingSyntax for LOOP and RETRY paths.
     */
    protected HandlerUtil util = new HandlerUtil();

    /**
     * MessageFormat patterns: {0} is the step name, {1} the type token, {2} the comment; name
     * "check", token "BRANCH" and comment "x" give "check: BRANCH (x)".
     */
    public static final String FlowLabelElementCommentToken = "{0}: {1} ({2})";
    public static final String FlowLabelElementToken = "{0}: {1}";
    public static final String FlowElementCommentToken = "{0} ({1})";

	public static final String MAP_NAME = "MAP";
    public static final String BRANCH_NAME = "BRANCH";
    public static final String EXIT_NAME = "EXIT";
    public static final String LOOP_NAME = "LOOP";
    public static final String REPEAT_NAME = "RETRY";
    public static final String REPEAT_NAME_DISPLAY = "REPEAT"; // display name used for RETRY steps
    public static final String SEQUENCE_NAME = "SEQUENCE";
    public static final String TRY_NAME = "TRY";
    public static final String CATCH_NAME = "CATCH";
    public static final String FINALLY_NAME = "FINALLY";
    public static final String FLOW_NAME = "FLOW";
    public static final String INVOKE_NAME = "INVOKE";
    /**
     * flowToDevType maps a ROOT type to this value, but getFlowElementToken returns ROOT for root
     * elements before using that result.
     */
    public static final String START_NAME = FLOW_NAME;
    public static final String END_NAME = "END";
    public static final String FLOW_ROOT = "ROOT";

    /**
     * Returns a fresh Reporter on every call, each with its own HandlerUtil; no instance is
     * shared.
     */
    public static Reporter instance() {
        return new Reporter();
    }

    /**
     * Labels and counts the tree in place, then converts the item it was given to IData.
     */
    public IData getStatData(ExecPathItem<Instruction> elementPath) {
        return this.getBaseStatData(elementPath).getIData();
    }

    /**
     * Sets the display text of every item in the execution path and then updates
     * the child and visited counts, starting from the leaves.
     */
    public ExecPathItem<Instruction>
            getBaseStatData(ExecPathItem<Instruction> elementPath) {
        // Only leaves seed the bottom-up count pass that runs after labelling.
        List<ExecPathItem<Instruction>> leafInstructions
                = new ArrayList<ExecPathItem<Instruction>>();
        for ( ExecPathItem<Instruction> execPathItem : elementPath) {
            if (execPathItem.isLeaf()) {
                leafInstructions.add(execPathItem);
            }
            String flowType = execPathItem.element.flowType;
            String nsName = execPathItem.element.NSName;
            // The unnormalized path is kept because the iteration number for the label is read
            // from it.
            String originalCurrentPath = execPathItem.element.currentPath;
            String currentPath = execPathItem.element.currentPath;
            if ( REPEAT_NAME.equals(flowType)
                         || LOOP_NAME.equals(flowType) ) {
                // loop and retry paths carry iteration markers; normalize them before resolving the flow nodes
                currentPath = this.util.normalizeLoopingSyntax(execPathItem.element.currentPath);
            }
            
            // Root items display their namespace name as is.
            if ( FLOW_ROOT.equals(flowType) ) {
            	execPathItem.element.setDisplayText(execPathItem.element.NSName);
            } else if ( InstWrap.ename(IDataToken.service).equals(flowType) ) {
                // Service items display the service name and never reach the namespace lookup.
                execPathItem.element.setDisplayText(execPathItem.element.serviceName);
            } else if (nsName != null) {
                // Resolves the owning service node; a missing node is not a FlowSvcImpl and so
                // falls to the else branch.
                Namespace currentNamespace = Namespace.current();
                NSNode node = currentNamespace.getNode(NSName.create(execPathItem.element.NSName));
                if (node instanceof FlowSvcImpl) {
                    // Only a flow service holds a FlowRoot under "flow"; without one, the display
                    // text is left unchanged.
                    Object root = IDataUtil.get(node.getValues().getCursor(), "flow");
                    if (root instanceof FlowRoot) {
                        FlowRoot rootElement = (FlowRoot) root;
                        Object[] elements = FlowPathInfo.current().getPathNodes(rootElement,
                                                                                currentPath
                        );
                        // If the path resolves to no nodes, or the last node is null, the item
                        // keeps its previous display text.
                        if ( null != elements
                                     && elements.length > 0
                                     && null != elements[elements.length - 1]
                        ) {
                            // the last node on the path is the executed step
                            String label = this.getLabelWithIteration((FlowElement)elements[elements.length - 1],originalCurrentPath);
                            // getLabel gives null only when the element has no name, no comment
                            // and a type with no token, so the raw flowType is shown then.
                            execPathItem.element.setDisplayText(label != null ? label : execPathItem.element.flowType);
                        }
                    }

                } else {
                    // Nodes that are not flow services show their namespace name.
                    execPathItem.element.setDisplayText(execPathItem.element.NSName);
                }
            } else if ( InstWrap.ename(IDataToken.PACKAGES).equals(flowType) ) {
                // With a version the text reads "name (version)"; without one the pattern "{0}"
                // ignores the null second argument. Items that match no branch keep their text.
                String packageName = execPathItem.element.packageName;
                String packageVersion = execPathItem.element.packageVersion;
                String packageText = packageVersion != null ? FlowElementCommentToken : "{0}";
                execPathItem.element.setDisplayText( MessageFormat.format(packageText, packageName, packageVersion) );
            }
        }
        // Counting runs after every item has been labelled.
        this.visitCountUpdate(leafInstructions);
        return elementPath;
    }
    
    /**
     * Each call sets childCount and visitedChildCount for one set of items, then recurses on their
     * distinct parents until no item has a parent. Example: a counted parent with two leaves, one
     * with visitCount 3 and one with 0, gets leaves at childCount 1 each and visited 1 and 0, and
     * the parent, if visited, childCount 3 and visitedChildCount 2. A parent reached at a
     * shallower level than one of its subtrees is recomputed on a later call when that subtree
     * reports in again.
     */
    public void visitCountUpdate(List<ExecPathItem<Instruction>> instructions) {
        List<ExecPathItem<Instruction>> parentInstructions = new ArrayList<>();
        for ( ExecPathItem<Instruction> instruction : instructions ) {
            String type = instruction.element.flowType;
            int countToIncrease = 0;
            // Ghost and PACKAGES items add nothing for themselves, and zeroing visitCount also
            // keeps them out of the visited total.
            if ( !InstWrap.ename(InstToken.Ghost).equals(type) 
                         && !InstWrap.ename(IDataToken.PACKAGES).equals(type) ) {
                countToIncrease++;
            } else {
                instruction.element.visitCount = 0L; // Ghost & Packages are not counted
            }
            // Own count plus the children's current childCount; a null child list counts as empty.
            instruction.element.childCount = countToIncrease + Optional.ofNullable(instruction.sub_instructions).orElse(new ArrayList<>()).stream().map(si -> si.element.childCount).collect(Collectors.summingLong(Long::longValue));
            // The variable is reused: an item counts itself as visited only when visitCount is
            // above zero.
            countToIncrease = ( instruction.element.visitCount > 0 ? 1 : 0);
            instruction.element.visitedChildCount = countToIncrease + Optional.ofNullable(instruction.sub_instructions).orElse(new ArrayList<>()).stream().map(si -> si.element.visitedChildCount).collect(Collectors.summingLong(Long::longValue));
            // The contains check keeps a parent with several children in the next set only once.
            if ( null != instruction.super_instruction && !parentInstructions.contains(instruction.super_instruction) ) {
                parentInstructions.add(instruction.super_instruction);
            }
        }
        // Recursion depth follows tree height; it stops once no processed item has a
        // super_instruction.
        if ( !parentInstructions.isEmpty() ) {
            visitCountUpdate(parentInstructions);
        }
    }

    // for RETRY and LOOP elements, appends the iteration number taken from the path
    private String getLabelWithIteration(FlowElement element, String pathWithIterationCount) {
        String label = this.getLabel(element);
        if ( element instanceof FlowRetry
                     || element instanceof FlowLoop ) {
            String iterationLabel = this.util.getIterationFromLoopingSyntax(pathWithIterationCount);
            // Label "LOOP" with iteration "2" becomes "LOOP [#2]".
            return ( iterationLabel.isEmpty() ? label : label + MessageFormat.format(" [#{0}]", iterationLabel) );
        }
        return label;
    }

    /**
     * Builds a label from the element's name, type token and comment.
     */
    private String getLabel(FlowElement element) {
        // Map steps get their own wording and ignore any name or comment.
        if (this.isPipelineElement(element)) {
            return this.getPipelineElementLabel(element);
        }
        // Four cases: name and comment, name only, comment only, or the bare type token.
        String comment = element.getComment();
        String label = element.getName();
        boolean labelExists = label != null && label.length() > 0;
        boolean commentExists = comment != null && comment.length() > 0;
        String flowElementToken = this.getFlowElementToken(element);
        if (labelExists && commentExists) {
            return MessageFormat.format(FlowLabelElementCommentToken, label, flowElementToken, comment);
        }
        if (labelExists) {
            return MessageFormat.format(FlowLabelElementToken, label, flowElementToken);
        }
        if (commentExists) {
            return MessageFormat.format(FlowElementCommentToken, flowElementToken, comment);
        }
        return flowElementToken;
    }

    private String getFlowElementToken(FlowElement element) {
        String type = element.getFlowType();
        // A sequence's form type replaces SEQUENCE before it is mapped to a token.
        if (SEQUENCE_NAME.equals(type)) {
            // sequences are labelled by their form type
            type = ((FlowSequence) element).getFormType();
        }
        String typeLabel = flowToDevType(type, element);
        // Root elements return ROOT, overriding the FLOW that flowToDevType yields for them.
        if (equals(type, FLOW_ROOT)) {
            return FLOW_ROOT;
        }
        // Arguments are swapped by the pattern, giving "INVOKE (full service name)".
        if (INVOKE_NAME.equals(type)) {
            return MessageFormat.format("{1} ({0})", ((FlowInvoke) element).getService().getFullName(), INVOKE_NAME);
        }
        return typeLabel;
    }
    
    /**
     * Maps a flow type to its display token and returns null for null or unknown types. The
     * element is cast only for LOOP, where a non-empty input array gives "LOOP over <array>".
     * RETRY and REPEAT both map to REPEAT. The checks are sequential ifs, but at most one constant
     * can match.
     */
    public static String flowToDevType(final String flowType, FlowElement element) {
    	if ( flowType == null ) {
    	    return null;	
    	}
    	
    	String devType = null;
        if ( equals(flowType, BRANCH_NAME) ) {
            devType = BRANCH_NAME;
        }
        if ( equals(flowType, LOOP_NAME) ) {

            FlowLoop loopElement = (FlowLoop)element;
            String inArray = loopElement.getInArray();
            devType = inArray != null && !inArray.isEmpty() ? MessageFormat.format("{0} over {1}", LOOP_NAME, inArray) : LOOP_NAME;
        }
        if ( equals(flowType, REPEAT_NAME) || equals(flowType, REPEAT_NAME_DISPLAY) ) {
            devType = REPEAT_NAME_DISPLAY;
        }
        if ( equals(flowType, SEQUENCE_NAME) ) {
            devType = SEQUENCE_NAME;
        }
        if ( equals(flowType, TRY_NAME) ) {
            devType = TRY_NAME;
        }
        if ( equals(flowType, CATCH_NAME) ) {
            devType = CATCH_NAME;
        }
        if ( equals(flowType, FINALLY_NAME) ) {
            devType = FINALLY_NAME;
        }
        if ( equals(flowType, INVOKE_NAME) ) {
            devType = INVOKE_NAME;
        }
        if ( equals(flowType, MAP_NAME) ) {
            devType = MAP_NAME;
        }
        if ( equals(flowType, EXIT_NAME) ) {
            devType = EXIT_NAME;
        }
        if ( equals(flowType, FLOW_ROOT) ) {
        	devType = START_NAME;
        }
        return devType;
    }

    /**
     * Two nulls count as equal, while a single null never equals a string.
     */
    public static final boolean equals(String s1, String s2) {
        return compare(s1, s2) == 0;
    }

    /**
     * Locale-sensitive comparison using the default Collator; null sorts before any other value.
     */
    public static final int compare(String s1, String s2) {
        // Nulls are ordered before any string, so comparison never reaches the Collator with null.
        if (s1 == null) {
            if (s2 == null) {
                return 0;
            }
            return -1;
        } else if (s2 == null) {
            return 1;
        }
        // A default-locale Collator is fetched and set to NO_DECOMPOSITION on every call.
        Collator coll = Collator.getInstance();
        coll.setDecomposition(Collator.NO_DECOMPOSITION);
        return coll.compare(s1, s2);
    }
    
    /**
     * These five map step kinds are exactly those getPipelineElementLabel handles, so getLabel
     * never gets null from it.
     */
    private boolean isPipelineElement( FlowElement element ) {
        return element instanceof FlowMapInvoke || element instanceof FlowMapForEach || element instanceof FlowMapCopy 
                       || element instanceof FlowMapDelete || element instanceof FlowMapSet;
    }

    /**
     * Produces a fixed English phrase per map step kind, quoting field names.
     */
    private String getPipelineElementLabel(FlowElement element) {
        if ( element instanceof FlowMapInvoke ) {
            FlowMapInvoke flowMapInvoke = (FlowMapInvoke)element;
            return MessageFormat.format("Transformers ({0})", flowMapInvoke.getService().getFullName());
        } else if ( element instanceof FlowMapForEach ) {
            FlowMapForEach flowMapForEach = (FlowMapForEach)element;
            return MessageFormat.format("For Each ({0})", flowMapForEach.getInarray());
        } else if ( element instanceof FlowMapCopy ) {
            FlowMapCopy flowMapCopy = (FlowMapCopy)element;
            String mapFrom = flowMapCopy.getMapFrom();
            String mapTo = flowMapCopy.getMapTo();
            MapWmPathInfo pathInfo = flowMapCopy.getParsedFrom();
            // When the parsed path has depth, its data name replaces the raw mapFrom text; mapTo
            // below is handled the same way.
            if ( pathInfo != null && pathInfo.getPathDepth() > 0 ) {
                mapFrom = pathInfo.getDataName();
            }
            pathInfo = flowMapCopy.getParsedTo();
            if ( pathInfo != null && pathInfo.getPathDepth() > 0 ) {
                mapTo = pathInfo.getDataName();
            }
            String ioText = "";
            FlowElement copyParent = flowMapCopy.getParent();
            IData copyParentData = copyParent.getAsData();
            // The parent map's mode picks the prefix: INPUT or INVOKEINPUT gives "Input ", OUTPUT
            // or INVOKEOUTPUT gives "Output ", any other mode gives none.
            String mode = IDataUtil.getString(copyParentData.getCursor(), "mode");
            if ( "INPUT".equals(mode) || "INVOKEINPUT".equals(mode) ) {
                ioText = "Input ";
            } else if ( "OUTPUT".equals(mode) || "INVOKEOUTPUT".equals(mode) ) {
                ioText = "Output ";
            }

            // Doubled quotes print one literal quote, so from "a", to "b" in input mode gives
            // "Copy Input (From 'a'-> To 'b')".
            return MessageFormat.format("Copy {2}(From ''{0}''-> To ''{1}'')", mapFrom, mapTo, ioText);
        } else if ( element instanceof FlowMapSet ) {
            FlowMapSet flowMapSet = (FlowMapSet)element;
            String setField = flowMapSet.getField();
            MapWmPathInfo pathInfo = flowMapSet.getParsedPath();
            if ( pathInfo != null && pathInfo.getPathDepth() > 0 ) {
                setField = pathInfo.getDataName();
            }
            return MessageFormat.format("Set Value (On ''{0}'')", setField);
        } else if ( element instanceof FlowMapDelete ) {
            FlowMapDelete flowMapDelete = (FlowMapDelete)element;
            String deleteField = flowMapDelete.getField();
            MapWmPathInfo pathInfo = flowMapDelete.getParsedPath();
            if ( pathInfo != null && pathInfo.getPathDepth() > 0 ) {
                deleteField = pathInfo.getDataName();
            }
            return MessageFormat.format("Field Drop  (''{0}'')", deleteField);
        }
        // Reached only for elements that are not one of the five map step kinds.
        return null;
    }

}
