package wm.bci.projects;

import com.wm.app.b2b.server.Resources;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.ServerAPI;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.coder.IDataBinCoder;
import com.wm.util.coder.IDataCoder;
import com.wm.util.coder.IDataJSONCoder;
import com.wm.util.coder.IDataXMLCoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import wm.bci.internal.ServerJurno;

public class CoverageProject
{
    // SECTION : Variable

    // Project Configuration details
    public static final String KEY_COVERAGE_STORE_DIRECTORY_ABSOLUTE_PATH = "utfStoreDirectoryAbsolutePath";
    public static final String KEY_UTF_STORE_DIRECTORY = "utfStoreDirectory";
    public static final String VAL_UTF_STORE_DIRECTORY = ".UTF_store";

    public static final String KEY_COVERAGE_STORE_DIRECTORY = "coverageStoreDirectory";
    public static final String VAL_COVERAGE_DIRECTORY = "coverageRepo";

    public static final String KEY_COVERAGE_DATA_CODER = "coverageDataCoder";
    // False means path is relative to Server root instead of absolute
    public static final boolean VAL_DEFAULT_STORE_DIRECTORY_PATH_TYPE = false;
    public static final String UTF_COVERAGE_CONFIG_FILE = "utfconfig";

    // File extension
    public static final String COVERAGE_MODEL_FILE_EXTN = ".utfcovd";
    public static final String ZIP_FILE_EXTN = ".zip";
    public static final String TEMP_FILE_PREFIX = "_";
    public static final String COVERAGE_PACKAGE_MODEL_FILE_EXTN = ".utfpck";

    private final FileOps fileOps = FileOps.instance();

    // Singleton Class
    private static volatile CoverageProject instance;

 // Configuration details
    private IData configData;
    private File packageConfigDir;
    private Path configFilePath;
    private File utfStoreDir;

    /**
     * @return The singleton instance. Return always a object
     */
    public static CoverageProject instance() {
        // synchronize the instance creation
        if (instance == null) {
            // Double-checked creation; the field is volatile, so no thread reads it before
            // construction is fully visible.
            synchronized (CoverageProject.class) {
                if (instance == null) {
                    instance = new CoverageProject();
                }
            }
        }
        return instance;
    }
    
    private List<Exception> initializationExceptions = new ArrayList<>();
    private Resources resources;
    private IDataCoder coder;
    // default coder used for coverage Operation
    private IDataCoder coverageDataCoder;
    private File rootDir = null;
    private File utfStore = null;
    private File coverageDir = null;

    public final static String CODER_XML = "xmlCoder";
    public final static String CODER_JSON = "jsonCoder";
    public final static String CODER_BIN = "binCoder";

    /**
     * Returns the shared file operations set to the package model file extension
     * 
     * @return
     */
    public FileOps getPackageFileOps()
    {
        // Both getters change and return the same shared FileOps, so the extension set here stays
        // in effect for every other holder of that instance.
        return fileOps.setFileExtn(COVERAGE_PACKAGE_MODEL_FILE_EXTN);
    }

    public FileOps getExecModelFileOps()
    {
        return fileOps.setFileExtn(COVERAGE_MODEL_FILE_EXTN);
    }

    /**
     * Get the coder being used by the class
     * 
     * @return
     */
    public IDataCoder getCoder()
    {
        return coder;
    }

    /**
     * @return CoverageDataCoder
     */
    public IDataCoder getCoverageDataCoder()
    {
        return coverageDataCoder;
    }

    /**
     * It selects the coder to be used when writing or reading from coverage store
     * 
     * @param coderType
     *            The coder type supported is jsonCoder , xmlCoder and binCoder. Any other value falls back to binCoder
     */
    public void setCoverageDataCoder(String coderType)
    {
        // A null coderType, as from a config without the coder key, falls back to the default too.
        switch (String.valueOf(coderType))
        {
        case CODER_XML:
            coverageDataCoder = new IDataXMLCoder();
            break;
        case CODER_JSON:
            coverageDataCoder = new IDataJSONCoder();
            break;
        case CODER_BIN:
            coverageDataCoder = new IDataBinCoder();
            break;
        default:
            ServiceException exception = new ServiceException(
                    MessageFormat.format("Invalid coder type provided: {0} . Default coder set.", coderType));
            Server.logError(exception);
            ServerJurno.logErrorFlowSvc(exception.getMessage());
            // Setting Default Coder
            setCoverageDataCoder(CODER_BIN);
        }
    }

    public File getPackageConfigDir()
    {
        return packageConfigDir;
    }

    public Path getConfigFilePath()
    {
        return configFilePath;
    }

    protected File getUtfStore()
    {
        return utfStore;
    }

    public File getCoverageDir()
    {
        return coverageDir;
    }

    public File getUtfStoreDir()
    {
        return utfStoreDir;
    }

    /**
     * Sets the variables for the class
     * 
     * @return CoverageProject
     */
    public CoverageProject intialize()
    {
        configData = IDataFactory.create();
        resources = Server.getResources();
        resources.setCreate(true);
        packageConfigDir = ServerAPI.getPackageConfigDir("WmServiceMock");
        configFilePath = Paths.get(packageConfigDir.getAbsolutePath(), UTF_COVERAGE_CONFIG_FILE);
        coder = new IDataXMLCoder();

        if (configFilePath.toFile()
                .exists())
        {
            try (FileInputStream fis = new FileInputStream(configFilePath.toFile()))
            {
                configData = coder.decode(fis);
            } catch (Exception e)
            {
                handleInitializationError(e);
                return this;
            }
        } else
        {
            // Default Value
            IDataUtil.put(configData.getCursor(), KEY_COVERAGE_STORE_DIRECTORY, VAL_COVERAGE_DIRECTORY);
            IDataUtil.put(configData.getCursor(), KEY_UTF_STORE_DIRECTORY, VAL_UTF_STORE_DIRECTORY);
            IDataUtil.put(configData.getCursor(), KEY_COVERAGE_DATA_CODER, CODER_JSON);
            IDataUtil.put(configData.getCursor(), KEY_COVERAGE_STORE_DIRECTORY_ABSOLUTE_PATH, "");
            // Persists the file
            try (FileOutputStream fos = new FileOutputStream(configFilePath.toFile()))
            {
                coder.encode(fos, configData);
                ServerJurno.logDebugFlowSvc("Project Configuration: Config Record initialized " + configFilePath);
            } catch (Exception e)
            {
                handleInitializationError(e);
                return this;
            }
        }

        try
        {
            String coderType = IDataUtil.getString(configData.getCursor(), KEY_COVERAGE_DATA_CODER);
            setCoverageDataCoder(coderType);

            String utfStoreStr = IDataUtil.getString(configData.getCursor(), KEY_COVERAGE_STORE_DIRECTORY_ABSOLUTE_PATH);
            // Use Default Values
            if (utfStoreStr.isEmpty())
            {
                rootDir = resources.getRootDir();
                utfStore = resources.getDir(rootDir, VAL_UTF_STORE_DIRECTORY);
                coverageDir = resources.getDir(utfStore, VAL_COVERAGE_DIRECTORY);
                // In the default layout the store directory and the coverage directory are the
                // same folder.
                utfStoreDir = coverageDir;
                ServerJurno.logDebugFlowSvc(
                        "Project Configuration: dir. Layouts initialized " + coverageDir.getAbsolutePath());
            } else
            {
                // Should create directory from configured value.
                utfStoreDir = Paths.get(utfStoreStr).toFile();
                utfStoreDir.mkdirs();
                ServerJurno.logDebugFlowSvc("Project Configuration: dir. Layouts initialized " + utfStoreStr);
            }
            // Reloads the file just decoded or written, so configData matches what is on disk; it
            // does nothing if an earlier step already failed.
            loadConfiguation();

            // Model files left from an earlier run are deleted at every start, so coverage data
            // does not survive a restart.
            cleanupCoverageDir(utfStoreDir);
        } catch (Exception e)
        {
            handleInitializationError(e);
            return this;
        }

        // Clear exceptions
        initializationExceptions.clear();
        return this;
    }

    // Removes leftover execution model and package model files from the directory
    private void cleanupCoverageDir(File coverageDir)
    {
        try
        {
            // listFiles returns null when the directory is missing or unreadable; the resulting
            // exception is caught below and logged as a cleanup failure.
            Arrays.asList(coverageDir.listFiles(new FilenameFilter()
            {

                @Override
                public boolean accept(File dir, String name)
                {
                    // The match ignores case, so ".UTFCOVD" files are removed as well.
                    if (name.toLowerCase()
                            .endsWith(COVERAGE_MODEL_FILE_EXTN)
                            || name.toLowerCase()
                                    .endsWith(COVERAGE_PACKAGE_MODEL_FILE_EXTN))
                    {
                        return true;
                    }
                    return false;
                }
            }))
                    .forEach(modelFile ->
                    {
                        ServerJurno.logDebugFlowSvc(MessageFormat.format("Metadata file: {0}, removed: {1}", modelFile.getName(), modelFile.delete()));
                    });
        } catch (Exception e)
        {
            ServerJurno.logCriticalFlowSvc("Project Configuration cleanup failure " + e.getMessage());
        }
    }

    private void handleInitializationError(Exception e)
    {
        initializationExceptions.add(e);
        ServerJurno.logCriticalFlowSvc("Project Configuration initialization failure " + e.getMessage());
        Server.logError(e);
    }

    /**
     * loads the configuration file and updates the variables
     * @return CoverageProject
     */
    public CoverageProject loadConfiguation()
    {
        // If Initialization exceptions exist, don't do anything
        if (!initializationExceptions.isEmpty())
        {
            return this;
        }

        // Read the file to IData
        try (FileInputStream fis = new FileInputStream(configFilePath.toFile()))
        {
            configData = coder.decode(fis);
        } catch (Exception e)
        {
            handleInitializationError(e);
            return this;
        }
        return this;
    }
   
    /**
     * Puts a value into the configuration data
     * @param key The key value is a static attribute of this class
     * @param value
     * @return
     */
    public CoverageProject addData(String key , Object value){
        // The change stays in memory until saveConfiguation is called.
        IDataUtil.put(configData.getCursor(), key, value);
        return this;
    }
    
    /**
     * The method persist the attribute values to configuration file
     * @return CoverageProject
     */
    public CoverageProject saveConfiguation()
    {
        // No write happens after a failed initialization, so a config that could not be read is
        // never overwritten.
        if (!initializationExceptions.isEmpty())
        {
            return this;
        }

        // Write the configuration IData to the file
        try (FileOutputStream fos = new FileOutputStream(configFilePath.toFile()))
        {
            coder.encode(fos, configData);
        } catch (Exception e)
        {
            handleInitializationError(e);
            return this;
        }
        return this;
    }
    // !SECTION

}
