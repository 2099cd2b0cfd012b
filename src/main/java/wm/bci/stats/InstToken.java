/*
 * Fixed set of token constants; InstWrap.ename turns any of them into its name string, the form in
 * which IDataToken constants serve as IData keys.
 */
package wm.bci.stats;

public enum InstToken{
	SuperGhost	,
	Ghost		,
	ID			,
	Type		,
	displayText	,
	packageName	,
	isSystemPackage ,
	packageVersion	,
	NSName		,
	serviceName	,
	serviceType	,
	nodeIndex	,
	currentPath	,
	currentPathPrefix	,
	mapPath		,
	mapPathString,
	fromPath	,
	fromPathString,
	toPath		,
	toPathString,
	visitCount	,
	startTime	,
	endTime		,
	cumulativeDuration	,
	childCount	,
	visitedChildCount ,
	mockType	, 
	fileRef;
}
