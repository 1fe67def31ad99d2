// Stand-in for the device's dex reading (ART's native DexFile) under Robolectric: smali-dexlib2 reads the class names.
package com.samsung.bin2liu.addetector;

import com.android.tools.smali.dexlib2.DexFileFactory;
import com.android.tools.smali.dexlib2.Opcodes;
import com.android.tools.smali.dexlib2.iface.ClassDef;
import com.android.tools.smali.dexlib2.iface.MultiDexContainer;
import com.android.tools.smali.util.ExceptionWithContext;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(DexFile.class)
public class ShadowDexFile {
	static int open;
	private List<String> names = new ArrayList<>();

	@Implementation
	protected void __constructor__(File file) throws IOException {
		try {
			MultiDexContainer<?> dex = DexFileFactory.loadDexContainer(file, Opcodes.getDefault());
			for (String entry : dex.getDexEntryNames())
				for (ClassDef c : dex.getEntry(entry).getDexFile().getClasses())
					names.add(c.getType().substring(1, c.getType().length() - 1).replace('/', '.'));
		} catch (ExceptionWithContext e) {
			throw new IOException(e);
		}
		open++;
	}

	@Implementation
	protected Enumeration<String> entries() {
		return Collections.enumeration(names);
	}

	/**
	 * This close only lowers the open counter, whereas ART's DexFile.close releases the native dex
	 * handle.
	 */
	@Implementation
	protected void close() {
		open--;
	}
}
