package wm.bci.internal;

import com.wm.app.b2b.server.Server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * Constants helpful for this project
 *
 */
public class NSSvcCoverage {

	/***
	 * For reference, Services.
	 * 
	 * Developer Note::
	 * Only Services used among other services within WmServiceMock package, with Constants listed
	 * here.
	 */
	public static final String svc_redefine_attach = "wm.bci.redefine:attach";
	public static final String svc_redefine_attach0 = "wm.bci.redefine:attach0";
	public static final String svc_redefine_clearAll = "wm.bci.redefine:clearAll";
	public static final String svc_redefine_clear = "wm.bci.redefine:clear";
	public static final String svc_redefine_queryServiceMockEvents = "wm.bci.redefine:queryServiceMockEvents";
	public static final String svc_redefine_initialize = "wm.bci.redefine:initialize";
	public static final String svc_redefine_logger = "wm.bci.redefine:logger";
	public static final String svc_redefine_query = "wm.bci.redefine:query";
	public static final String svc_redefine_queryFlag = "wm.bci.redefine:queryFlag";
	public static final String svc_redefine_scopesession = "wm.bci.redefine:scopesession";
	public static final String svc_redefine_shutdown = "wm.bci.redefine:shutdown";
	public static final String svc_redefine_vdetach = "wm.bci.redefine:vdetach";
	
	/*** Parameters or string constants*/
	public static final String svc_param_key_action = "action";
	public static final String svc_param_attached = "attached";
	public static final String svc_param_detached = "detached";
	public static final String svc_param_key_querySubject = "querySubject";
	public static final String svc_param_key_elementStruct = "elementStruct";
	public static final String svc_param_key_packageFilter = "packageFilter";
	public static final String svc_param_key_testid = "testId";
	public static final String svc_param_executionPath = "executionPath";
	public static final String svc_param_elementPath = "elementPath";
	public static final String svc_param_coverageInfo = "coverageInfo";
	public static final String svc_param_packageServiceCoverage = "packageServiceCoverage";
	public static final String svc_param_packageCoverageInfo = "packageCoverageInfo";
	public static final String svc_param_fullDepth = "fullDepth";
	public static final String svc_param_cascadedByNamespace = "cascadedByNamespace";
	public static final String svc_param_regularDepthWithNoCascase = "regularDepthWithNoCascade";
	
	/*** Add to result flag whether the agent has already been attached*/
	public static final String svc_param_agentAlreadyAttached = "agentAlreadyAttached";
	
	/** For Internal metadata properties, Key Level*/
	public static final String IKEY_LEVEL = "Level";
	public static final String SEPARATOR_COLONS = "::";
	public static final String ServiceMockpackage = "WmServiceMock";

	/*** 
	 * Name of the single file in the temp dir that holds the internal metadata properties.
	 */
	public static final String tempPropertiesFIle = "tempBCIProperties";
	
	/*** Keys of the internal metadata properties*/
	public static final String _keyServiceMockConfigDir = "serviceMockConfigDir";
	public static final String _keyServerLogDir = "serverLogDir";
	public static final String _keyAddSystemStreamHandler = "addSystemStreamHandler";
	
	/*** A common string for logging entries in logger folder*/
	public static final String hashSeparator = "#################################################################";
	
	
	/*** 
	 * Sets the given key and value in the temp properties file, keeping the entries already there.
	 */
	public static void appendTempProperties(final String key, String value) {
		// The existing file is read first so that store() rewrites it with all old entries plus
		// this key. The read and the write are separate steps with nothing locking the file
		// between them.
		Properties prop = loadMetadata(null);
		try (OutputStream output = new FileOutputStream( tempPropFile() ) ) {
			prop.setProperty(key, value);
			
			// Developer can read this property file and use this informtion
			prop.store(output, "For Usage of WmServiceMock Internal logger.");
		} catch (IOException io) {
			// Write failures are only logged, and the caller is not told.
			Server.logError(io);
		}
	}
	
	/***
	 * Resolve from temp dir, no matter if it is not present.
	 */
	public static File tempPropFile() {
		// Only resolves the path. The file is neither created nor checked.
		return Paths.get( System.getProperty("java.io.tmpdir"), tempPropertiesFIle ).toFile();
	}
	
	
	/**
	 * Method that takes in whatever Properties are already set and over-write the entries from temp properties file.
	 */
	public static Properties loadMetadata(Properties propToLoad) {
		// Entries from the file overwrite keys of the same name in the given object. A non-null
		// argument is filled in place and returned.
		Properties prop = propToLoad == null ? new Properties() : propToLoad;
		
		try (InputStream input = new FileInputStream( tempPropFile() )) {
			prop.load(input);
		} catch (IOException io) {
			// A missing or unreadable file is logged, and the properties come back unchanged. On
			// first use this means empty defaults.
			Server.logError(io);
		}
		
		return prop;
	}
	
}
