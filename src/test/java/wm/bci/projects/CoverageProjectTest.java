/*
 * Tests the CoverageProject singleton against a temp server root that is set before each test. It
 * covers the utfconfig written on first start and read later, the choice of coder, cleanup of the
 * store, reading and writing model files, and moving subtrees into store files. Each test calls
 * intialize first, and the expected paths lie under that test's root.
 */
package wm.bci.projects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.app.b2b.server.Resources;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.coder.IDataBinCoder;
import com.wm.util.coder.IDataJSONCoder;
import com.wm.util.coder.IDataXMLCoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import wm.bci.stats.ExecPathItem;
import wm.bci.stats.Instruction;

class CoverageProjectTest {
	@TempDir
	Path root;

	private final CoverageProject project = CoverageProject.instance();

	@BeforeEach
	void serverRoot() {
		// Set before intialize, which places the config and the store under this root.
		System.setProperty(Resources.ROOT_PROPERTY, root.toString());
	}

	private IData config() throws IOException {
		try (FileInputStream in = new FileInputStream(project.getConfigFilePath().toFile())) {
			return new IDataXMLCoder().decode(in);
		}
	}

	/**
	 * IData values are compared through their JSON text.
	 */
	private static String json(IData data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new IDataJSONCoder().encode(out, data);
		return out.toString("UTF-8");
	}

	/**
	 * Returns a new tree on every call: ROOT m:flow with INVOKE steps at paths 0 and 1, each
	 * visited twice and each holding one empty Instruction. A second call gives an unchanged copy
	 * to compare against.
	 */
	private static ExecPathItem<Instruction> model() {
		Instruction top = new Instruction();
		top.flowType = "ROOT";
		top.NSName = "m:flow";
		ExecPathItem<Instruction> item = new ExecPathItem<>(top);
		for (String path : Arrays.asList("0", "1")) {
			Instruction step = new Instruction();
			step.flowType = "INVOKE";
			step.currentPath = path;
			step.visitCount = 2;
			item.addChild(step).addChild(new Instruction());
		}
		return item;
	}

	@Test
	void firstStartWritesDefaultsAndLaterStartsReadTheConfig() throws IOException {
		project.intialize();
		File store = root.resolve(".UTF_store").resolve("coverageRepo").toFile();
		assertEquals(root.resolve("packages/WmServiceMock/config/utfconfig"), project.getConfigFilePath());
		// The first start writes defaults: jsonCoder and an empty absolute store path, which puts
		// the store at .UTF_store/coverageRepo under the root.
		assertEquals("jsonCoder", IDataUtil.getString(config().getCursor(), CoverageProject.KEY_COVERAGE_DATA_CODER));
		assertEquals("", IDataUtil.getString(config().getCursor(),
				CoverageProject.KEY_COVERAGE_STORE_DIRECTORY_ABSOLUTE_PATH));
		assertTrue(store.isDirectory());
		assertEquals(store, project.getUtfStoreDir());
		assertInstanceOf(IDataJSONCoder.class, project.getCoverageDataCoder());

		// addData changes the config in memory and saveConfiguation writes it, so the next
		// intialize reads xmlCoder from the file.
		project.addData(CoverageProject.KEY_COVERAGE_DATA_CODER, CoverageProject.CODER_XML).saveConfiguation();
		assertInstanceOf(IDataXMLCoder.class, project.intialize().getCoverageDataCoder());

		IData edited = config();
		IDataUtil.put(edited.getCursor(), "edited", "yes");
		// An edit made to the file directly survives, because loadConfiguation rereads the file
		// before addData and the save.
		new IDataXMLCoder().encode(Files.newOutputStream(project.getConfigFilePath()), edited);
		project.loadConfiguation().addData("added", "too").saveConfiguation();
		assertEquals("yes", IDataUtil.getString(config().getCursor(), "edited"));
		assertEquals("too", IDataUtil.getString(config().getCursor(), "added"));

		// A coder name that is not known falls back to IDataBinCoder.
		project.addData(CoverageProject.KEY_COVERAGE_DATA_CODER, "noSuchCoder").saveConfiguation();
		assertInstanceOf(IDataBinCoder.class, project.intialize().getCoverageDataCoder());

		IData noCoder = IDataFactory.create();
		IDataUtil.put(noCoder.getCursor(), CoverageProject.KEY_COVERAGE_STORE_DIRECTORY_ABSOLUTE_PATH, "");
		new IDataXMLCoder().encode(Files.newOutputStream(project.getConfigFilePath()), noCoder);
		project.setCoverageDataCoder(CoverageProject.CODER_JSON);
		// With no coder key in the file, intialize gives IDataBinCoder, even though
		// setCoverageDataCoder chose JSON just before. Saving afterwards still works.
		assertInstanceOf(IDataBinCoder.class, project.intialize().getCoverageDataCoder());
		project.addData("added", "after").saveConfiguation();
		assertEquals("after", IDataUtil.getString(config().getCursor(), "added"));
	}

	@Test
	void startRemovesLeftoverModelFilesOnly() throws IOException {
		project.intialize();
		// Both model extensions are removed whatever their case, and other files stay.
		for (String name : Arrays.asList("a.utfcovd", "B.UTFPCK", "keep.txt")) {
			Files.createFile(project.getUtfStoreDir().toPath().resolve(name));
		}
		project.intialize();
		assertEquals(Arrays.asList("keep.txt"), Arrays.asList(project.getUtfStoreDir().list()));
	}

	@Test
	void unreadableConfigIsLeftAlone() throws IOException {
		Path config = root.resolve("packages/WmServiceMock/config/utfconfig");
		Files.createDirectories(config.getParent());
		Files.write(config, "not a config".getBytes());
		// A config that does not decode is not overwritten by saveConfiguation.
		project.intialize().addData(CoverageProject.KEY_COVERAGE_DATA_CODER, CoverageProject.CODER_XML)
				.saveConfiguation();
		assertEquals("not a config", new String(Files.readAllBytes(config)));
	}

	@Test
	void modelFilesReadBackWithEachCoder() throws IOException {
		project.intialize();
		IData data = model().getIData();
		for (String coder : Arrays.asList(CoverageProject.CODER_XML, CoverageProject.CODER_JSON,
				CoverageProject.CODER_BIN)) {
			project.setCoverageDataCoder(coder);
			Path file = root.resolve(coder);
			project.getExecModelFileOps().write(file, data);
			// Each coder must read back exactly what it wrote.
			assertEquals(json(data), json(project.getExecModelFileOps().read(file)), coder);
		}
		// A missing file reads as an empty IData instead of failing.
		assertFalse(project.getExecModelFileOps().read(root.resolve("missing")).getCursor().next());
	}

	@Test
	void fileReferenceMovesTheSubtreeIntoTheStore() throws IOException {
		project.intialize();
		ExecPathItem<Instruction> step = model().sub_instructions.get(1);
		// Execution model files end in .utfcovd; package files, further down, end in .utfpck.
		project.getExecModelFileOps().createFileReference(step);
		assertFileReference(step, 1, ".utfcovd");

		// A nonempty absolute store path in the config replaces the default store after intialize.
		File absolute = root.resolve("elsewhere/store").toFile();
		project.addData(CoverageProject.KEY_COVERAGE_STORE_DIRECTORY_ABSOLUTE_PATH, absolute.getPath())
				.saveConfiguation();
		project.intialize();
		assertEquals(absolute, project.getUtfStoreDir());
		step = model().sub_instructions.get(0);
		project.getPackageFileOps().createFileReference(step);
		assertFileReference(step, 0, ".utfpck");

		// With the store directory gone, createFileReference returns null and leaves the step as
		// it was, still with children and still of type INVOKE.
		Files.delete(absolute.toPath().resolve(step.element.currentPath));
		Files.delete(absolute.toPath());
		step = model().sub_instructions.get(0);
		assertNull(project.getExecModelFileOps().createFileReference(step));
		assertFalse(step.isLeaf());
		assertEquals("INVOKE", step.element.flowType);
	}

	private void assertFileReference(ExecPathItem<Instruction> step, int index, String extension) throws IOException {
		ExecPathItem<Instruction> subtree = model().sub_instructions.get(index);
		String oldPath = subtree.element.currentPath;
		// The reference copy gets fromPathString set to its old path, because the stored subtree
		// is expected to carry it.
		subtree.element.setFromPathString(oldPath);
		String fileName = step.element.currentPath;
		assertTrue(fileName.endsWith(extension), fileName);
		// The store holds just this one file, whose name is the step's new currentPath.
		assertEquals(List.of(fileName), Arrays.asList(project.getUtfStoreDir().list()));
		// The step has become a leaf of type fileRef that points at the file.
		assertTrue(step.isLeaf());
		assertEquals("fileRef", step.element.flowType);
		assertEquals(oldPath, step.element.fromPathString);
		IData read = project.getExecModelFileOps().read(project.getUtfStoreDir().toPath().resolve(fileName));
		assertEquals(json(subtree.getIData()), json(read));
	}
}
