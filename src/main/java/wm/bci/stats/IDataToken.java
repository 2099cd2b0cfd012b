/*
 * Key tokens whose constant names, through InstWrap.ename, serve as IData keys, as ExecPathItem
 * does with instruction and SubInstruction.
 */
package wm.bci.stats;

public enum IDataToken {
	ssnid,
	user,
	Stats,
	ServiceStats,
	packageFilter,
	Status ,
	ServiceMocks,
	Success,
	Failure,
	Error,
	result,
	alreadyscoped,
	Exception,
	bciGlobalFlag,
	RecordLength,
	__wmTestUUID,
	instruction,
	SubInstruction,
	Type,
	data,
	PACKAGES,
	service,
	TestCase,
	pckmap,
	testCases,
	testSuiteId, 
	includeServiceLevelReport,
	includeExecutionPathReport,
	testId,
}
