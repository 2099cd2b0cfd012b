package wm.bci.projects;

import com.wm.app.b2b.server.Server;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.util.coder.IDataCoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.UUID;

import wm.bci.internal.ServerJurno;
import wm.bci.stats.ExecPathItem;
import wm.bci.stats.InstToken;
import wm.bci.stats.Instruction;

/**
 * This class contains operation related to file read and write to disk from execution model perspective
 */
public class FileOps
{
    private static FileOps instance;
    private String fileExtn = CoverageProject.COVERAGE_MODEL_FILE_EXTN;

    // Lazily created shared instance
    protected static FileOps instance() {
        // Unsynchronized lazy creation; concurrent first calls can each build a separate instance.
        if (instance == null) {
            instance = new FileOps();
        }
        return instance;
    }

    /**
     * @return The file extension used for write operation by this class
     */
    public String getFileExtn()
    {
        return fileExtn;
    }

    /**
     * Set the file extension for the file
     * @param fileExtn
     * @return FileOps
     */
    public FileOps setFileExtn(String fileExtn)
    {
        this.fileExtn = fileExtn;
        return this;
    }

    /**
     * @param execModel
     * @return FileUUid generated for the path, or null when the file could not be written and the
     *         children were kept
     */
    public UUID createFileReference(ExecPathItem<Instruction> execModel)
    {
        UUID fileUuid = UUID.randomUUID();
        String testId = execModel.element.currentPath;
        execModel.element.setFromPathString(testId);
        IData data = execModel.getIData();
        // Files go to the store directory: the coverage directory in the default layout, or the
        // configured absolute store path.
        File utfStoreDir = CoverageProject.instance().getUtfStoreDir();

        String fileName = fileUuid.toString() + getFileExtn();
        ServerJurno.logDebugFlowSvc(MessageFormat.format("writing {0}", fileName));
        Path path = Paths.get(utfStoreDir.getAbsolutePath(), fileName);
        // On a write failure the children stay, so the subtree is not lost.
        if (!write(path, data)) {
            return null;
        }
        // After writing, the node's children are dropped and its path becomes the file name,
        // leaving a fileRef node that points to the written file.
        execModel.removeAllChild();
        execModel.element.setCurrentPath(fileName);
        execModel.element.setFlowType(InstToken.fileRef.name());
        return fileUuid;
    }
    
    /**
     * Writes the entire model using appropiate coder to the the path variable provided during runtime.
     * @param path
     * @param data
     * @return false when the write failed; the failure is logged
     */
    public boolean write(Path path ,IData data ){
        IDataCoder coder = CoverageProject.instance().getCoverageDataCoder();
        try(FileOutputStream fos = new FileOutputStream(path.toFile()))
        {
            coder.encode(fos, data);
        } catch (Exception e)
        {
            ServerJurno.logErrorFlowSvc(e.getMessage());
            Server.logError(e);
            return false;
        }
        return true;
    }
    
    /**
     * Reads the an entire data  from a path 
     * @param path
     * @return IData
     */
    public IData read(Path path ){
        try (RandomAccessFile fileReader = new RandomAccessFile(path.toFile(), "r");
                    FileChannel fileReaderChannel = fileReader.getChannel();
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream())
            {
                int bufferSize = 1024;
                // Buffer is capped at the file size so small files need one allocation; an empty
                // file gives a zero-size buffer, read returns 0 and an empty byte array is
                // decoded.
                if (bufferSize > fileReaderChannel.size())
                {
                    bufferSize = (int) fileReaderChannel.size();
                }

                ByteBuffer byteBuffer = ByteBuffer.allocate(bufferSize);
                // Read the file into BufferReader and write them into ByteArrayOutputStream
                while ((fileReaderChannel.read(byteBuffer)) > 0)
                {
                    // Only the bytes filled by this read are copied, up to position, then the
                    // buffer is reset for the next chunk.
                    byteArrayOutputStream.write(byteBuffer.array(), 0, byteBuffer.position());
                    byteBuffer.clear();
                }
                ServerJurno.logDebugFlowSvc(MessageFormat.format("Loading as iData: {0}.", path.toFile().getName()));
                return CoverageProject.instance().getCoverageDataCoder().decodeFromBytes(byteArrayOutputStream.toByteArray());
            }catch (IOException e){
                ServerJurno.logErrorFlowSvc(e.getMessage());
                Server.logError(e);
            }
        // On an I/O error an empty IData is returned instead of null; coder exceptions other than
        // IOException are not caught here.
        return IDataFactory.create();
    }

}
