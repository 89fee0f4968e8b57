// Stand-in for the reader vendor's library (its serial-port class), which is not served: only the
// members the SDK calls. It opens the device file for reading and writing; b and c are its streams
// and c() closes both.
package com.bbpos.a;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class aj {

	public InputStream b;
	public OutputStream c;

	public aj(File device) throws SecurityException, IOException {
		if (!device.canRead() || !device.canWrite()) {
			throw new SecurityException("no read/write access to " + device);
		}
		b = new FileInputStream(device);
		try {
			c = new FileOutputStream(device);
		} catch (IOException e) {
			b.close();
			throw e;
		}
	}

	public void c() {
		try {
			b.close();
		} catch (IOException e) {
		}
		try {
			c.close();
		} catch (IOException e) {
		}
	}
}
